/*
 * Callback that receives a DAO together with the old and new database version numbers.
 */
package com.pridavio.component.kdb.interfaces;

import com.pridavio.component.kdb.core.BaseEntity;

/**
 * <pre>
 *     desc   : Database数据变化通知
 * </pre>
 */
public interface IDBListener<T extends BaseEntity> {
    void onUpdate(IDAO<T> idao,int oldVersion,int newVersion);
}
