// Stand-in for ActiveAndroid's @Column: marks a Model field stored as a column of its table.
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** What happens to this row when the row a Model field points at is deleted. */
    enum ForeignKeyAction {
        NO_ACTION, CASCADE
    }

    /** The column name; empty means the field's name. */
    String name() default "";

    /** Whether the column gets an index. */
    boolean index() default false;

    /** CASCADE on a Model field deletes this row with the row it points at. */
    ForeignKeyAction onDelete() default ForeignKeyAction.NO_ACTION;
}
