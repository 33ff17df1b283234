/*
 * Declares the data-access type for Session entities keyed by Long ids.
 */
package com.veltevio.xsj.crasheye.dao;

import com.veltevio.xsj.crasheye.dao.base.YoDao;
import com.veltevio.xsj.crasheye.session.Session;

public interface SessionDao extends YoDao<Session, Long> {}
