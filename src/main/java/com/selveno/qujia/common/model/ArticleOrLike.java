/*
 * Serializable entry of a user's article or like list that carries the fields of all three content
 * kinds at once; the type value tells which of them apply. Only the follow, like and assist flags
 * and the comment count have setters, so these are the only parts an entry can change in place
 * after a status change. Everything else stays as received.
 */
package com.selveno.qujia.common.model;

import java.io.Serializable;
import java.util.List;

/**
 * 用户主页的文章/喜欢列表中的一项：type 1 发现(标签图)，2 社区帖子，3 专题
 */
public class ArticleOrLike implements Serializable {
	/**
	 * The explicit UID keeps serialized entries readable across field changes. Serializing an
	 * entry also needs its images and content to be serializable, which ContentEntity and
	 * FoundInfo.ImagesEntity both declare.
	 */
	private static final long serialVersionUID = 1L;

	/** 类型：1 发现，2 帖子，3 专题 */
	private int type;
	/** 发现 id（type 1） */
	private String foundId;
	/** 帖子 id（type 2） */
	private String postId;
	/** 专题 id（type 3） */
	private String specialId;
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
	/** 是否匿名发帖 */
	private boolean isAnonymity;
	/** 当前用户是否已关注作者 */
	private boolean isAttention;
	/** 当前用户是否已喜欢 */
	private boolean isLike;
	/** 当前用户是否已点赞 */
	private boolean isAssist;
	/** 帖子状态（非 0 为精华，显示精华标记） */
	private int status;
	/** 热度 */
	private int hot;
	/** 评论数 */
	private int commentCount;
	/** 发现的文字描述 */
	private String des;
	/** 发现的图片及标签 */
	private List<FoundInfo.ImagesEntity> images;
	/** 帖子内容 */
	private ContentEntity content;
	/** 帖子标题 */
	private String postName;
	/** 专题标题 */
	private String title;
	/** 专题封面 */
	private String cover;

	/**
	 * Returned unchecked. Nothing restricts it to 1, 2 or 3, so a caller that picks a layout from
	 * it must handle other values itself.
	 */
	public int getType() {
		return type;
	}

	public String getFoundId() {
		return foundId;
	}

	public String getPostId() {
		return postId;
	}

	public String getSpecialId() {
		return specialId;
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

	public boolean isAnonymity() {
		return isAnonymity;
	}

	public boolean isAttention() {
		return isAttention;
	}

	public void setAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isAssist() {
		return isAssist;
	}

	public void setAssist(boolean isAssist) {
		this.isAssist = isAssist;
	}

	/**
	 * Any non-zero value counts as featured: 1 and 2 both show the mark, and only 0 does not.
	 */
	public int getStatus() {
		return status;
	}

	public int getHot() {
		return hot;
	}

	public int getCommentCount() {
		return commentCount;
	}

	/**
	 * Stores the count as given with no bounds check; passing -1 keeps -1.
	 */
	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getDes() {
		return des;
	}

	public List<FoundInfo.ImagesEntity> getImages() {
		return images;
	}

	public ContentEntity getContent() {
		return content;
	}

	public String getPostName() {
		return postName;
	}

	public String getTitle() {
		return title;
	}

	public String getCover() {
		return cover;
	}

	/**
	 * 帖子内容：文字和图片
	 */
	public static class ContentEntity implements Serializable {
		/**
		 * The nested class has its own UID because Java serialization versions each class
		 * separately.
		 */
		private static final long serialVersionUID = 1L;

		/** 文字 */
		private String text;
		/** 图片 */
		private List<FoundInfo.ImagesEntity> images;

		public String getText() {
			return text;
		}

		public List<FoundInfo.ImagesEntity> getImages() {
			return images;
		}
	}
}
