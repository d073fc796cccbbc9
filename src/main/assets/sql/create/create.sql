--BEGIN-TABLE--
CREATE TABLE learning_language (native_language INTEGER, target_language INTEGER);
--BEGIN-TABLE--
CREATE TABLE learning_category (native_language INTEGER, target_language INTEGER, category_id INTEGER, category_name TEXT);
--BEGIN-TABLE--
CREATE TABLE learning_library (category_id INTEGER, library_id INTEGER, user_id INTEGER DEFAULT 0, library_name TEXT);
--BEGIN-TABLE--
CREATE TABLE learning_group (group_id INTEGER PRIMARY KEY AUTOINCREMENT, library_id INTEGER, user_id INTEGER DEFAULT 0, downloaded INTEGER DEFAULT 0);
--BEGIN-TABLE--
CREATE TABLE learning_word (word_id INTEGER, group_id INTEGER, library_id INTEGER, user_id INTEGER DEFAULT 0, downloaded INTEGER DEFAULT 0, native_word TEXT, target_word TEXT);
--BEGIN-TABLE--
CREATE INDEX learning_word_group ON learning_word (group_id);
--BEGIN-TABLE--
CREATE TABLE user_learn (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, main_language_id INTEGER, target_language_id INTEGER);
--BEGIN-TABLE--
CREATE TABLE user_test (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, main_language_id INTEGER, target_language_id INTEGER, passed INTEGER DEFAULT 0);
--BEGIN-TABLE--
CREATE TABLE user_word (word_id INTEGER, parent_id INTEGER, group_id INTEGER, library_id INTEGER, user_id INTEGER DEFAULT 0, tag INTEGER, native_word TEXT, target_word TEXT, type INTEGER DEFAULT 2);
--BEGIN-TABLE--
CREATE INDEX user_word_parent ON user_word (parent_id, tag);
--BEGIN-TABLE--
CREATE TABLE user_library_download_info (id INTEGER PRIMARY KEY AUTOINCREMENT, library_id INTEGER, user_id INTEGER, library_name TEXT, download_timestamp INTEGER, qr_code TEXT);
--BEGIN-TABLE--
CREATE TABLE user_library_language_id (id INTEGER PRIMARY KEY AUTOINCREMENT, library_id INTEGER, main_language_id INTEGER, target_language_id INTEGER);
