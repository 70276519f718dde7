package com.selveno.qujia.common.base;

/**
 * 列表条目的 ViewHolder 基类：子类用 @ViewInject 标注控件，
 * 由 InjectUtils.inject(holder, convertView) 注入后存入 convertView 的 tag。
 */
public class BaseViewHolder {
}
