/*
 * Abstract base for stored entities, holding an Integer id marked as the auto-incrementing unique
 * key, which is read and set through the increment-id accessors.
 */
package com.pridavio.component.kdb.core;

import com.pridavio.component.kdb.annotation.AutoIncrement;
import com.pridavio.component.kdb.annotation.Id;
import com.pridavio.component.kdb.annotation.Unique;
import com.pridavio.component.kdb.error.DBException;

/**
 * <pre>
 *     desc   : DbEntity基础模型
 * </pre>
 */
public abstract class BaseEntity {

    @Id
    //自增长
    @AutoIncrement
    //唯一的,不能与已有的ID值重复
    @Unique
    private Integer id;

    public Integer getIncrementId() {
        return id;
    }

    /**
     * Rejects any id below 1, so 0 or -5 throws DBException and leaves the stored id unchanged.
     */
    public void setIncrementId(Integer id) throws DBException {
        if (id < 1) {
            throw new DBException("invalid entity id");
        }
        this.id = id;
    }
}
