// Replacement of ActiveAndroid for this app: the clauses of a Select or Delete on a model's table, run as
// SQL with the arguments bound in order (a boolean as 1/0, a model as its id).
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.Tables;

import java.util.ArrayList;
import java.util.List;

public final class From {
    private final Class<? extends Model> type;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;
    private String limit;

    From(Class<? extends Model> type, boolean delete) {
        this.type = type;
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        where.append(where.length() == 0 ? "(" : " AND (").append(clause).append(")");
        for (Object arg : args) {
            arguments.add(arg instanceof Boolean ? ((Boolean) arg ? "1" : "0")
                    : arg instanceof Model ? String.valueOf(((Model) arg).getId()) : String.valueOf(arg));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        this.limit = String.valueOf(limit);
        return this;
    }

    // the rows selected, or null after a deletion
    public <T extends Model> List<T> execute() {
        String table = Tables.name(type);
        String[] args = arguments.toArray(new String[0]);
        String clause = where.length() == 0 ? null : where.toString();
        if (delete) {
            Tables.database(type).delete(table, clause, args);
            return null;
        }
        return Tables.load(type, Tables.database(type).query(table, null, clause, args, null, null, orderBy, limit));
    }

    public <T extends Model> T executeSingle() {
        limit = "1";
        List<T> rows = execute();
        return rows.isEmpty() ? null : rows.get(0);
    }
}
