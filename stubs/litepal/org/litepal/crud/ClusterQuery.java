// Replaces LitePal's org.litepal.crud.ClusterQuery: the rows that match DataSupport.where(...).
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {
    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions);
    }

    public int count(Class<?> modelClass) {
        return DataSupport.query(modelClass, conditions).size();
    }
}
