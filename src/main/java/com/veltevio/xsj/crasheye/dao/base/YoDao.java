package com.veltevio.xsj.crasheye.dao.base;

import java.util.List;

/**
 * Generic DAO of entities T keyed by PK.
 */
public interface YoDao<T, PK> {

    /**
     * Inserts the entity and sets its key; false when the insert fails.
     */
    boolean save(T entity);

    List<T> findAll();

    /**
     * Returns the number of rows deleted.
     */
    int delete(T entity);

    int delete(List<T> entities);

    int deleteAll();
}
