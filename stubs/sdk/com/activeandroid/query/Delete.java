// Replacement of ActiveAndroid for this app: the start of a deletion of rows of a model's table.
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
