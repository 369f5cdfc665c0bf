package com.ralvavan.utils.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Criteria of a repository query. Conditions are added with add() (DynamoDB repositories read them
 * as they are); SQL repositories read them as a WHERE clause with one "?" per condition and the
 * values as parameters. Subclasses may give their own SQL and parameters instead.
 */
public class ObjectCriteria {

    /**
     * Kept in the order added, which is the order of the "?" placeholders and of the params.
     */
    private final List<IQueryCondition> _conditions = new ArrayList<IQueryCondition>();

    public void add(IQueryCondition condition) {
        _conditions.add(condition);
    }

    /**
     * This is the live list: changes to it change the criteria.
     */
    public List<IQueryCondition> getConditions() {
        return _conditions;
    }

    /**
     * The conditions joined with AND, e.g. "parent = ? AND modification_date > ?"; null when
     * there is none, which selects every row.
     */
    public String getStringConditions() {
        List<IQueryCondition> conditions = getConditions();
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (IQueryCondition condition : conditions) {
            if (sb.length() > 0) {
                sb.append(" AND ");
            }
            // The attribute name goes into the SQL text as it is; only the value is bound.
            // ("parent", "EQ", x) gives "parent = ?".
            sb.append(condition.getAttributeName()).append(' ').append(toSqlOperator(condition.getComparator())).append(" ?");
        }
        return sb.toString();
    }

    /**
     * The condition values in order, as SQLite binds them (booleans as 1/0).
     */
    public String[] getParams() {
        List<IQueryCondition> conditions = getConditions();
        if (conditions == null || conditions.isEmpty()) {
            return null;
        }
        String[] params = new String[conditions.size()];
        for (int i = 0; i < params.length; i++) {
            Object value = conditions.get(i).getValue();
            // SQLite has no boolean type, so true is compared as "1".
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            }
            // A null value is bound as null, and "= ?" with null matches no row in SQL.
            params[i] = value == null ? null : value.toString();
        }
        return params;
    }

    private static String toSqlOperator(String comparator) {
        if ("EQ".equals(comparator)) {
            return "=";
        } else if ("NE".equals(comparator)) {
            return "<>";
        } else if ("LT".equals(comparator)) {
            return "<";
        } else if ("LE".equals(comparator)) {
            return "<=";
        } else if ("GT".equals(comparator)) {
            return ">";
        } else if ("GE".equals(comparator)) {
            return ">=";
        }
        // Any other comparator, null included, is rejected.
        throw new IllegalArgumentException("Unsupported comparator: " + comparator);
    }
}
