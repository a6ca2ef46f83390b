/*
 * Sugar ORM record of one feedback entry. The constructor stores time_id in time, which is marked
 * Unique, alongside concat_info, content and note.
 */
package com.lanriren.bandvt.db.bean;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

/**
 * 用户反馈数据类
 *
 */
@SuppressWarnings("unused")
public class FeedBackBean extends SugarRecord {

    public FeedBackBean() {
    }

    public FeedBackBean(Long time_id, String concat_info, String content, String note) {
        this.time = time_id;
        this.concat_info = concat_info;
        this.content = content;
        this.note = note;
    }

    @Unique
	public  Long time;
    public  String concat_info;
    public  String content;
    public  String note;


}
