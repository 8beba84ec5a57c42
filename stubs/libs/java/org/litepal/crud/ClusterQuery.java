/*
 * Stand-in for LitePal 1.x's org.litepal.crud.ClusterQuery (LitePal is served by no registry): the
 * query object that DataSupport.where(...) and order(...) return, written from the app's calls.
 * find runs the query through DataSupport.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    String[] mConditions;
    String mOrderBy;

    ClusterQuery() {
    }

    public ClusterQuery order(String column) {
        mOrderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, mConditions, mOrderBy, null);
    }
}
