/*
 * Builds one multiple-choice question for a tested word. The constructor stores the word and the
 * whole test list, then generate fills a shuffled answer map keyed by native-language word, with
 * true only for the tested word. It also sets the sound path, the displayed target-language word
 * and a position counter. isCorrect reads the map on a tap, and the make methods write the outcome
 * to the stored word.
 */
package com.lorrorix.mario.skyeystudio.worddio.ui.test_your_knowledge;

import com.lorrorix.mario.skyeystudio.worddio.WApp;
import com.lorrorix.mario.skyeystudio.worddio.data.user_learning.UserWord;
import com.lorrorix.mario.skyeystudio.worddio.ui.learn_new_words.WorddioPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;

public class TestWordData {
    public UserWord userWord;
    public LinkedHashMap<String, Boolean> choises = new LinkedHashMap<>();
    public String counter;
    public String word;
    public String soundPath;
    private ArrayList<UserWord> allWords;

    public TestWordData(UserWord w, ArrayList<UserWord> allWords){
        this.userWord = w;
        this.allWords = allWords;
        generate();
    }

    public static TestWordData generateTestWordData(UserWord w, ArrayList<UserWord> list){
        return new TestWordData(w, list);
    }

    private void generate(){
        generateChoises();
        this.soundPath = WApp.inst.soundManager.getSoundForWord(userWord, WorddioPlayer.SoundTag.TARGET);
        this.word = userWord.targetLanguageWord;
        this.counter = generateCounter();
    }

    private void generateChoises(){
        ArrayList<UserWord> chArray = new ArrayList<>();
        chArray.add(userWord);

        int max;
        // Allows up to four choices including the correct one; with three or fewer words, every
        // word in the list can become a choice.
        if(allWords.size() > 3)
        {
            max = 4;
        } else {
            max = allWords.size();
        }

        // Candidates are taken from the words after the tested one in list order, wrapping around.
        // With five words and the tested word at index 3, the tried indexes are 4, 0, 1 and 2.
        int index = allWords.indexOf(userWord);
        int offset = 1;

        // Runs until max choices with distinct native words are collected or every other word was
        // tried once. A candidate whose native word is already chosen is skipped.
        while(chArray.size() < max && offset < allWords.size())
        {
            // Past the end of the list, the index wraps to the list's start
            int nextIndex = index + offset;
            if(nextIndex >= allWords.size())
            {
                nextIndex = nextIndex % allWords.size();
            }

            UserWord wordToBeAdded = allWords.get(nextIndex);
            boolean isUnique = true;
            for(UserWord w : chArray)
            {
                if(w.nativeLanguageWord.equals(wordToBeAdded.nativeLanguageWord))
                {
                    isUnique = false;
                    break;
                }
            }

            if(isUnique)
            {
                chArray.add(wordToBeAdded);
            }

            offset++;
        }

        Collections.shuffle(chArray);

        for(UserWord choice : chArray)
        {
            boolean correct = choice.id == userWord.id;
            choises.put(choice.nativeLanguageWord, correct);
        }
    }

    private String generateCounter(){
        for(int i = 0; i < allWords.size(); i++)
        {
            if(allWords.get(i).id == userWord.id)
            {
                // Gives the one-based position of the tested word: index 2 in a list of ten
                // returns "3/10". If no word has a matching id, the counter is empty.
                return String.format("%d/%d", i + 1, allWords.size());
            }
        }

        return "";
    }

    /**
     * A text that is not one of the choices counts as wrong.
     */
    public boolean isCorrect(String word){
        if(choises.containsKey(word))
            return choises.get(word);
        else return false;
    }

    public void makeUserWordCorrect(){
        // Moving the word off type 2 takes it out of the unanswered words that
        // TestYourKnowledgeFragment scans, and update persists the change.
        userWord.type = 4;
        userWord.update();
    }

    public void makeUserWordWrong(){
        userWord.type = 3;
        userWord.update();
    }
}
