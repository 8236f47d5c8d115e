package com.caldalin.free.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Convenience definitions for NotePadProvider。
 * 此类中的便捷定义，为NotePadProvider
 */
public final class NotePad

{
    public static final class Notes implements BaseColumns  //基本列  为便捷的类期望ID查询可以使用这个  定义基本类和属性
    {
        /**
         * Queries and inserts for notes go through this authority and path; changing either string
         * stops callers from reaching the provider registered under the old one.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://com.caldalin.free.provider.NotePad/notes"); //URI 为内容提供商 在此地址内容能提供数值
        /**
         * Sorts on the MODIFIED_DATE column, so renaming that column must change this too.
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";  //默认的排序顺序
        public static final String CREATED_DATE = "created";//创建日期
        public static  final String MODIFIED_DATE = "modified";//修改日期 是getColumnIndex()能使用此常量查看 这个 value
        public static  final String TITLE = "title";//标题
        public static  final String NOTE = "note";//数据

    }
}
