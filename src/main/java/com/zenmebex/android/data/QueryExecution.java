/*
 * Collects the pieces of one SELECT for a content provider query: the caller's projection,
 * selection, arguments and sort order, fixed at construction, plus the tables, joins, extra where
 * clauses with their arguments, grouping, limit and distinctness that the provider appends before
 * running it. buildQuery puts FROM pieces first and joins after them, and ANDs the provider's
 * clauses ahead of the caller's selection; getArgs binds arguments in the same order, so
 * placeholders line up. query runs one statement, while unionQuery runs this one with others as a
 * UNION under one sort order and limit.
 */
package com.zenmebex.android.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Builds the SELECT for one provider query: the caller's projection, selection and sort order,
 * with the tables, joins, clauses, grouping and limit that the provider adds.
 */
public class QueryExecution {
    final Uri uri;
    final int uriMatch;
    final String[] projection;
    final String selection;
    final String[] selectionArgs;
    final List<String> from = new ArrayList<>();
    final List<String> joins = new ArrayList<>();
    final List<String> where = new ArrayList<>();
    /**
     * Kept in the order the clauses were appended, so their ? placeholders match.
     */
    final List<String> whereArgs = new ArrayList<>();
    String sortOrder;
    String groupBy;
    String limit;
    boolean distinct;

    public QueryExecution(Uri uri, int uriMatch, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        this.uri = uri;
        this.uriMatch = uriMatch;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public Uri getUri() {
        return uri;
    }

    public int getUriMatch() {
        return uriMatch;
    }

    public boolean isUriMatch(int match) {
        return uriMatch == match;
    }

    public String[] getProjection() {
        return projection;
    }

    public boolean isProjecting(String column) {
        // A null projection, which selects every column, still answers false.
        return projection != null && Arrays.asList(projection).contains(column);
    }

    /**
     * Pieces join with spaces, so a piece may be a table or a whole join clause.
     */
    public void appendFrom(String piece) {
        from.add(piece);
    }

    /**
     * Each clause is put in its own parentheses and ANDed with the others and the caller's
     * selection; its arguments come before the caller's.
     */
    public void appendWhere(String clause, String... args) {
        where.add("(" + clause + ")");
        Collections.addAll(whereArgs, args);
    }

    /**
     * Returns this so joins can be chained; joins always come after every appendFrom piece,
     * whatever the call order.
     */
    public QueryExecution appendLeftOuterJoin(String table, String alias, String on) {
        joins.add("LEFT OUTER JOIN " + table + " " + alias + " ON " + on);
        return this;
    }

    public void setGroupBy(String groupBy) {
        this.groupBy = groupBy;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public String buildQuery() {
        return buildQuery(sortOrder, limit);
    }

    /**
     * E.g. from [events], one clause "a = ?" and selection "b = ?" give FROM events and WHERE (a =
     * ?) AND (b = ?); with no clauses and no selection the joined WHERE is empty and
     * buildQueryString leaves it out.
     */
    String buildQuery(String sortOrder, String limit) {
        List<String> tables = new ArrayList<>(from);
        tables.addAll(joins);
        List<String> clauses = new ArrayList<>(where);
        if (!TextUtils.isEmpty(selection)) {
            clauses.add("(" + selection + ")");
        }
        return SQLiteQueryBuilder.buildQueryString(distinct, TextUtils.join(" ", tables), projection,
                TextUtils.join(" AND ", clauses), groupBy, null, sortOrder, limit);
    }

    /**
     * Provider arguments first and the caller's after, e.g. ["7"] and ["x"] give ["7", "x"].
     */
    String[] getArgs() {
        List<String> args = new ArrayList<>(whereArgs);
        if (selectionArgs != null) {
            Collections.addAll(args, selectionArgs);
        }
        return args.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db) {
        return db.rawQuery(buildQuery(), getArgs());
    }

    /**
     * Runs this query UNIONed with the given ones (UNION ALL unless distinct), with the sort order
     * and limit on the whole. Each of the given queries holds the caller's selection, so its
     * arguments are bound once for every query.
     */
    public Cursor unionQuery(SQLiteDatabase db, String... unionQueries) {
        String[] queries = new String[unionQueries.length + 1];
        // Built without sort order and limit, which apply to the whole union instead.
        queries[0] = buildQuery(null, null);
        System.arraycopy(unionQueries, 0, queries, 1, unionQueries.length);
        List<String> args = new ArrayList<>(Arrays.asList(getArgs()));
        // Each further query is taken to hold the caller's selection once and no provider
        // arguments, so the caller's arguments repeat once per query; e.g. this query's ["7", "x"]
        // with one union query gives ["7", "x", "x"].
        for (String ignored : unionQueries) {
            if (selectionArgs != null) {
                Collections.addAll(args, selectionArgs);
            }
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // buildUnionQuery joins with UNION when distinct and UNION ALL otherwise.
        builder.setDistinct(distinct);
        return db.rawQuery(builder.buildUnionQuery(queries, sortOrder, limit), args.toArray(new String[0]));
    }
}
