package com.cyrimex.haditnawawia.arbaina_hadit_nawawiya;

import com.cyrimex.haditnawawia.arbaina_hadit_nawawiya.database.DAO;

import java.util.List;
import java.util.Map;

/** The same list as MainActivity, of the favourite entries only. */
public class FavoriteActivity extends MainActivity {

    /**
     * Opening, closing, re-reading on resume and the tap are inherited; only the query differs.
     */
    @Override
    protected List<Map<String, String>> readPosts(DAO db) {
        return db.getFavorites();
    }
}
