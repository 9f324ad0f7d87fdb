package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.database.DAO;

import java.util.List;
import java.util.Map;

/** The launcher: lists the entries by name; a tap opens the entry's AudioActivity. */
public class MainActivity extends ListActivity {

    private DAO db;
    private List<Map<String, String>> posts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only built here; the connection itself is opened in onResume and closed in onPause.
        db = new DAO(this);
    }

    /** The entries this screen lists. */
    protected List<Map<String, String>> readPosts(DAO db) {
        return db.getPosts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a favourite flag changed on an entry's screen is current.
        db.open();
        posts = readPosts(db);
        // Only the name column is shown, but posts keeps each whole row map for the tap.
        setListAdapter(new SimpleAdapter(this, posts, android.R.layout.simple_list_item_1,
                new String[]{"name"}, new int[]{android.R.id.text1}));
    }

    @Override
    protected void onPause() {
        // Paired with open() in onResume, which also reads the list again.
        db.closeDatabase();
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        Intent intent = new Intent(this, AudioActivity.class);
        // Position indexes posts, the same list the adapter shows. Every column of that row
        // becomes a string extra under its column name, such as "id", "name" or "audio".
        for (Map.Entry<String, String> column : posts.get(position).entrySet()) {
            intent.putExtra(column.getKey(), column.getValue());
        }
        startActivity(intent);
    }
}
