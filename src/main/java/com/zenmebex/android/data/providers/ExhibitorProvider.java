/*
 * Serves a gathering's exhibitors, by collection or by id, through the base provider's query path.
 * The one hook added here extends the query when the grouping column is requested. Only then does
 * it add the term joins and group by exhibitor, so that the group_terms columns exist. The Columns
 * strings qualify ambiguous names and compute favourite, location, sponsor and category values per
 * exhibitor row.
 */
package com.zenmebex.android.data.providers;

import android.content.ContentUris;
import android.content.UriMatcher;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zenmebex.android.data.QueryExecution;

public class ExhibitorProvider extends AbstractProvider {
    public static String AUTHORITY = "com.anaplan.tp.confykjjbc.ExhibitorProvider";
    public static UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors", 1);
        URI_MATCHER.addURI(AUTHORITY, "gatherings/#/exhibitors/#", 2);
    }

    @Override
    UriMatcher getUriMatcher() { return URI_MATCHER; }

    @Override
    void prepareQuery(QueryExecution execution) {
        // The base preparation runs first, and the joins and grouping are added on top of it.
        super.prepareQuery(execution);

        // Only TERM_GROUP_NAME refers to the group_terms alias, so the joins are added when it is
        // projected and skipped for every other projection.
        if (execution.isProjecting(ExhibitorColumns.TERM_GROUP_NAME)) {
            // Left outer joins keep exhibitors that have no terms, with a NULL group_name.
            // Grouping by exhibitors._id collapses an exhibitor with three terms back to one row.
            // SQLite then takes group_name from one of the joined rows, and which row is not
            // specified.
            execution.appendLeftOuterJoin("exhibitors_terms", "et", "exhibitors._id = et.exhibitor_id")
                     .appendLeftOuterJoin("terms", "group_terms", "et.term_id = group_terms._id")
                     .setGroupBy("exhibitors._id");
        }
    }

    @Override
    String getPrimaryTableName() {
        return "exhibitors";
    }

    public static Uri getContentUri(long gatheringId) {
        return Uri.parse("content://" + ExhibitorProvider.AUTHORITY + "/gatherings/" + gatheringId + "/exhibitors");
    }

    public static Uri getContentUri(long gatheringId, long resourceId) {
        // Appends the resource id to the collection URI, giving the code 2 shape
        // gatherings/7/exhibitors/42.
        return ContentUris.withAppendedId(getContentUri(gatheringId), resourceId);
    }

    public interface ExhibitorColumns extends BaseColumns {
        /**
         * Qualified because the optional join brings in terms, which also has an _id column. NAME
         * is qualified for the same reason, since terms.name exists too.
         */
        String _ID = "exhibitors._id";
        String CHECK_IN_CODE = "check_in_code";
        String CHECK_IN_TYPE = "check_in_type";
        String CONTACT_NAME = "contact_name";
        String DESCRIPTION = "description";
        String EMAIL = "email";
        String FACEBOOK_USERNAME = "facebook_username";
        String FAVORITE = "(SELECT 1 FROM favorite_resources fr WHERE fr.entity_id = exhibitors._id AND fr.kind = 'exhibitor' " +
                              "AND fr.removed_at IS NULL) AS favorite";
        String FEATURE_ID = "feature_id";
        String HEADER_IMAGE_LINK = "header_image_link";
        String HEADER_IMAGE_URL = "header_image_url";
        String ICON_URL = "icon_url";
        String LOCATION_ID = "location_id";
        String LOCATION_NAME = "(SELECT name FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_name";
        String LOCATION_URL = "(SELECT url FROM locations WHERE locations._id = exhibitors.location_id LIMIT 1) AS location_url";
        String MAPPABLE = "(SELECT 1 FROM locations WHERE locations._id = exhibitors.location_id " +
                              "AND (locations.map_id > 0 OR locations.address IS NOT NULL)) AS mappable";
        String NAME = "exhibitors.name";
        String SEARCH_INDEX = "search_index";
        String SORT_NAME = "sort_name";
        /**
         * Replaces a NULL level with 99999999, so that an ascending sort puts exhibitors without a
         * level last. Levels 1, 2 and NULL sort as 1, 2, 99999999.
         */
        String SPONSOR_LEVEL = "CASE WHEN sponsor_level IS NULL THEN 99999999 ELSE sponsor_level END AS sponsor_level";
        String SPONSOR_LEVEL_NAME = "sponsor_level_name";
        String TELEPHONE = "telephone";
        String TWITTER = "twitter";
        String WEBSITE = "website";
        /**
         * Joins the names of terms in displayable categories with ' | ', in exhibitors_terms
         * insertion order. It is NULL when there are none.
         */
        String CATEGORY_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM " +
                                    "(SELECT terms.name AS term_name FROM exhibitors_terms " +
                                        "JOIN terms ON exhibitors_terms.term_id = terms._id " +
                                        "JOIN categories ON terms.category_id = categories._id " +
                                        "WHERE categories.displayable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id " +
                                        "ORDER BY exhibitors_terms.rowid)) AS category_terms";
        String CATEGORY_LIST_TERMS = "(SELECT GROUP_CONCAT(term_name, ' | ') FROM " +
                                         "(SELECT terms.name AS term_name FROM exhibitors_terms " +
                                             "JOIN terms ON exhibitors_terms.term_id = terms._id " +
                                             "JOIN categories ON terms.category_id = categories._id " +
                                             "WHERE categories.listable = 1 AND exhibitors_terms.exhibitor_id = exhibitors._id " +
                                             "ORDER BY exhibitors_terms.rowid)) AS listable_category_terms";
        /**
         * Expands to two result columns from one constant. It is valid only after prepareQuery has
         * added the group_terms join.
         */
        String TERM_GROUP_NAME = "group_terms.name AS group_name, group_terms.category_id AS group_category_id";
    }
}
