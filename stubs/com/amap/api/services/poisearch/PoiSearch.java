// Stand-in for AMap search's PoiSearch (its server can't be had): keyword POI search over the places file, a page at a time.
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Matches come from the places file by name or address substring, not from AMap's server, and
     * the code passed on is always 1000.
     */
    public void searchPOIAsyn() {
        List<Places.Place> found = Places.find(query.getQueryString());
        List<PoiItem> page = new ArrayList<>();
        int first = query.getPageNum() * query.getPageSize();
        for (int i = first; i < found.size() && i < first + query.getPageSize(); i++) {
            Places.Place place = found.get(i);
            page.add(new PoiItem(place.point, place.name, place.address));
        }
        final PoiResult result = new PoiResult(query, page);
        final OnPoiSearchListener target = listener;
        Places.post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onPoiSearched(result, Places.SUCCESS);
                }
            }
        });
    }

    public static class Query {

        private final String queryString;
        private int pageSize = 20;
        private int pageNum = 0;

        /** The category and the city are taken but do not narrow the search. */
        public Query(String queryString, String ctgr, String city) {
            this.queryString = queryString;
        }

        public String getQueryString() {
            return queryString;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPageSize() {
            return pageSize;
        }

        /** Pages count from 0. */
        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }

        public int getPageNum() {
            return pageNum;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }
}
