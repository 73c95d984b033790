/*
 * Passing null as sort order keeps ORDER BY out of this half, since the union is ordered only as a
 * whole.
 */
package com.zenmebex.android.data;

/**
 * One further half of a UNION: the parent's URI and the caller's selection, with its own
 * projection, tables and clauses. Sort order and limit stay with the parent, on the whole union.
 */
public class UnionQueryExecution extends QueryExecution {
    public UnionQueryExecution(QueryExecution parent, String[] projection) {
        super(parent.uri, parent.uriMatch, projection, parent.selection, parent.selectionArgs, null);
    }
}
