/*
 * Stand-in for the anjlab in-app billing library's TransactionDetails (not rebuilt here).
 */
package com.anjlab.android.iab.v3;

public class TransactionDetails {
}
