/*
 * Full post detail read by Gson from keys named like the fields: author data, anonymity, like
 * state and likers, content sections and latest replies. The class is Serializable with a fixed
 * version id. Serializing an instance also writes the elements of its lists, so the Assist, Reply
 * and ContentsEntity objects in them must be Serializable as well.
 */
package com.selveno.qujia.common.result;

import com.selveno.qujia.common.base.BaseResult;
import com.selveno.qujia.common.model.Assist;
import com.selveno.qujia.common.model.Reply;

import java.io.Serializable;
import java.util.List;

/**
 * 帖子详情
 */
public class PostDetailResult extends BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 帖子 id */
	private String postId;
	/** 标题 */
	private String postName;
	/** 作者 id */
	private String userId;
	/** 作者昵称 */
	private String username;
	/** 作者头像 */
	private String userHead;
	/** 作者等级 */
	private int userGrade;
	/** 作者性别：0 男，1 女 */
	private int userSex;
	/** 发布时间（毫秒） */
	private long time;
	/** 是否匿名 */
	private boolean isAnonymity;
	/** 当前用户是否已点赞 */
	private boolean isAssist;
	/** 点赞数 */
	private int assistCount;
	/** 点赞的用户 */
	private List<Assist> assists;
	/** 内容段落 */
	private List<ContentsEntity> contents;
	/** 评论数 */
	private int replyCount;
	/** 最新评论 */
	private List<Reply> reply;

	public String getPostId() {
		return postId;
	}

	public void setPostId(String postId) {
		this.postId = postId;
	}

	public String getPostName() {
		return postName;
	}

	public String getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public String getUserHead() {
		return userHead;
	}

	public int getUserGrade() {
		return userGrade;
	}

	public int getUserSex() {
		return userSex;
	}

	public long getTime() {
		return time;
	}

	public boolean isAnonymity() {
		return isAnonymity;
	}

	public boolean isAssist() {
		return isAssist;
	}

	/**
	 * Only the flag changes, since assistCount is separate. Undoing a like on a post showing 10
	 * likes therefore also needs setAssistCount(9) to keep the two in step.
	 */
	public void setAssist(boolean isAssist) {
		this.isAssist = isAssist;
	}

	public int getAssistCount() {
		return assistCount;
	}

	public void setAssistCount(int assistCount) {
		this.assistCount = assistCount;
	}

	public List<Assist> getAssists() {
		return assists;
	}

	public List<ContentsEntity> getContents() {
		return contents;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public List<Reply> getReply() {
		return reply;
	}

	/**
	 * 内容的一段：文字和图片
	 */
	public static class ContentsEntity implements Serializable {
		/**
		 * This ContentsEntity holds text and images, while the nested class of the same name in
		 * SpecialDetailResult holds type and content; code using both must qualify the name.
		 */
		private static final long serialVersionUID = 1L;

		/** 文字 */
		private String text;
		/** 图片地址 */
		private List<String> images;

		public String getText() {
			return text;
		}

		public List<String> getImages() {
			return images;
		}
	}
}
