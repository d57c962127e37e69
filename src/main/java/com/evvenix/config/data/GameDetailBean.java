/*
 * Bean holding one GameDetail record of ten string fields, from title and url to status, type and
 * remark, attached to a BaseBean.
 */
package com.evvenix.config.data;

import com.evvenix.bean.BaseBean;

public class GameDetailBean extends BaseBean
{


	/**
	 * Null until setDetail is called, so readers must check it before calling
	 * getDetail().getTitle() and the like.
	 */
	private GameDetail detail;

	public GameDetail getDetail() {
		return detail;
	}

	public void setDetail(GameDetail detail) {
		this.detail = detail;
	}

	/**
	 * Non-static inner class: instances need an enclosing GameDetailBean, e.g. bean.new
	 * GameDetail(), and each keeps a reference to it.
	 */
	public class GameDetail
	{
		/**
		 * Every field starts null and is set only through its setter. No value is trimmed, parsed
		 * or validated, so date and status stay free-form strings.
		 */
		private String title;
		private String subtitle;
		private String url;
		private String description;
		private String author;
		private String date;
		private String category;
		private String status;
		private String type;
		private String remark;

		public void setRemark(String _remark){
			this.remark = _remark;
		}
		public String getRemark(){
			return this.remark;
		}
		public String getTitle() {
			return title;
		}
		public void setTitle(String _title) {
			this.title = _title;
		}
		public String getSubtitle() {
			return subtitle;
		}
		public void setSubtitle(String _subtitle) {
			this.subtitle =_subtitle;
		}

		public String getUrl() {
			return url;
		}
		public void setUrl(String _url) {
			this.url = _url;
		}

		public String getDescription() {
			return description;
		}
		public void setDescription(String _description) {
			this.description = _description;
		}

		public String getAuthor() {
			return author;
		}
		public void setAuthor(String _author) {
			this.author = _author;
		}

		public String getDate() {
			return date;
		}
		public void setDate(String _date) {
			this.date = _date;
		}

		public String getCategory() {
			return category;
		}
		public void setCategory(String _category) {
			this.category = _category;
		}

		public String getStatus() {
			return status;
		}
		public void setStatus(String _status) {
			this.status = _status;
		}
		public String getType() {
			return type;
		}
		public void setType(String _type) {
			this.type = _type;
		}
	}
}
