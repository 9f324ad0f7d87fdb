CREATE TABLE posts (id INTEGER PRIMARY KEY, name TEXT NOT NULL, description TEXT NOT NULL, number TEXT, audio TEXT, note TEXT, image TEXT, category TEXT, favorite INTEGER NOT NULL DEFAULT 0, html INTEGER NOT NULL DEFAULT 0);
INSERT INTO posts VALUES (1, 'First entry', '<p><b>%s</b>: patience is the key to <font color="#65a19d">relief</font>.</p><p>Read it <i>slowly</i>.</p>', '3', 'first_tone', 'Said to be an old saying.', 'first_entry.png', 'Sayings', 0, 1);
INSERT INTO posts VALUES (2, 'Second entry', '%s: a kind word is a gift that costs nothing.', '7', 'second_tone', NULL, NULL, 'Sayings', 0, 0);
INSERT INTO posts VALUES (3, 'Third entry', 'The best of speech is short and clear.', NULL, NULL, NULL, NULL, 'Sayings', 0, 0);
