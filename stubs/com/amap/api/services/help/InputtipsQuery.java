// Stand-in for AMap search's InputtipsQuery (its server can't be had): the keyword of a tips request.
package com.amap.api.services.help;

public class InputtipsQuery {

    private final String keyword;

    /** The city is only a hint to the search and does not narrow it. */
    public InputtipsQuery(String keyword, String city) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
