package app.dao;

import app.dao.query.WhereCondition;

public class Property {

	/** Ordinal of the property. */
    public final int ordinal;
    
    /** The (Java) Class of the property. */
    public final Class<?> type;

    /** The (Java) name of the property. */
    public final String name;

    /** True, if the property is used for the primary key. */
    public final boolean primaryKey;

    /** The column name for usage in queries. */
    public final String columnName;

    public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
        this.ordinal = ordinal;
        this.type = type;
        this.name = name;
        this.primaryKey = primaryKey;
        this.columnName = columnName;
    }
    
    public WhereCondition isNotNull() {
        // The operator text follows the column name directly, hence the leading space.
        return new WhereCondition.PropertyCondition(this, " IS NOT NULL");
    }
    
    public WhereCondition eq(Object value) {
        // The value is bound as a parameter, not written into the SQL. A null value never matches,
        // because NULL equals nothing in SQL.
        return new WhereCondition.PropertyCondition(this, "=?", value);
    }
}
