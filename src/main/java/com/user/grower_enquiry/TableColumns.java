package com.user.grower_enquiry;

import java.util.List;

/**
 * The screens parse each reply into one list per column. A dataset's XML leaves a column with a
 * null value out of its Table element, so after each Table the shorter lists get "" for it.
 */
class TableColumns {

    @SafeVarargs
    static void padRow(List<String>... columns) {
        int rows = 0;
        for (List<String> column : columns) {
            rows = Math.max(rows, column.size());
        }
        for (List<String> column : columns) {
            while (column.size() < rows) {
                column.add("");
            }
        }
    }
}
