/*
 * Checked exception that carries only a message, thrown here when reflective entity access fails.
 */
package com.pridavio.component.kdb.error;

/**
 * 数据库操作异常
 */
public class DBException extends Exception {

    public DBException(String message) {
        super(message);
    }
}
