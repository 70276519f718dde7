/*
 * Serializable found entry: a tagged-image post with author data, counts and the viewer's like,
 * assist and follow flags. Only those three flags and the comment count have setters, so a shown
 * entry can be updated in place while the rest stays as received.
 */
package com.selveno.qujia.common.model;

import com.example.TagImageView.model.TagInfoModel;

import java.io.Serializable;
import java.util.List;

/**
 * 发现（带标签的图片）
 */
public class FoundInfo implements Serializable {
	/**
	 * The explicit UID keeps serialized entries readable after field changes.
	 */
	private static final long serialVersionUID = 1L;

	/** 发现 id */
	private String foundId;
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
	/** 文字描述 */
	private String des;
	/** 热度 */
	private int hot;
	/** 评论数 */
	private int commentCount;
	/** 图片及标签 */
	private List<ImagesEntity> images;
	/** 当前用户是否已喜欢 */
	private boolean isLike;
	/** 当前用户是否已点赞 */
	private boolean isAssist;
	/** 当前用户是否已关注作者 */
	private boolean isAttention;

	public String getFoundId() {
		return foundId;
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

	public String getDes() {
		return des;
	}

	public int getHot() {
		return hot;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public List<ImagesEntity> getImages() {
		return images;
	}

	/**
	 * The accessor is named isIsLike for the field isLike; the assist and follow accessors follow
	 * the same pattern.
	 */
	public boolean isIsLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public boolean isIsAssist() {
		return isAssist;
	}

	public void setIsAssist(boolean isAssist) {
		this.isAssist = isAssist;
	}

	public boolean isIsAttention() {
		return isAttention;
	}

	public void setIsAttention(boolean isAttention) {
		this.isAttention = isAttention;
	}

	/**
	 * 一张图片和它上面的标签
	 */
	public static class ImagesEntity implements Serializable {
		/**
		 * Serializing an ImagesEntity that has tags works only if the library's TagInfoModel is
		 * itself serializable, because Java serialization walks the whole list.
		 */
		private static final long serialVersionUID = 1L;

		/** 图片地址 */
		private String image;
		/** 标签 */
		private List<TagInfoModel> point;

		public String getImage() {
			return image;
		}

		/**
		 * Returns the stored tag list itself, so edits made through it change this image.
		 */
		public List<TagInfoModel> getPoint() {
			return point;
		}
	}
}
