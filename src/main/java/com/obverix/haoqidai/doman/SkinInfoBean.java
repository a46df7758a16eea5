/*
 * Holds skin settings: one background value, three state values each for the loan and repay
 * buttons, and a switch saying whether the skin is used, all as Strings.
 */
package com.obverix.haoqidai.doman;

/**
 * 皮肤信息
 * 
 */
public class SkinInfoBean {
	private String bgImage;// 皮肤背景
	private String loanBtnImage;// 借款按钮正常状态背景
	private String loanBtnPress;// 借款按钮点击状态背景
	private String loanBtnUnable;// 借款按钮不可点状态背景
	private String repayBtnImage;// 还款按钮正常状态背景
	private String repayBtnUnable;// 还款按钮不可点状态背景
	private String repayBtnPress;// 还款按钮点击状态背景
	/**
	 * Kept as a String, and this class never checks it before the image fields are read.
	 */
	private String skinSwitch;// 是否使用皮肤

	public String getBgImage() {
		return bgImage;
	}

	public void setBgImage(String bgImage) {
		this.bgImage = bgImage;
	}

	/**
	 * The accessors for the three loan button fields are named LoanSkin while the fields are named
	 * loanBtn. So getLoanSkinImage reads loanBtnImage, getLoanSkinPress reads loanBtnPress and
	 * getLoanSkinUnable reads loanBtnUnable.
	 */
	public String getLoanSkinImage() {
		return loanBtnImage;
	}

	public void setLoanSkinImage(String loanSkinImage) {
		this.loanBtnImage = loanSkinImage;
	}

	public String getLoanSkinPress() {
		return loanBtnPress;
	}

	public void setLoanSkinPress(String loanSkinPress) {
		this.loanBtnPress = loanSkinPress;
	}

	public String getLoanSkinUnable() {
		return loanBtnUnable;
	}

	public void setLoanSkinUnable(String loanSkinUnable) {
		this.loanBtnUnable = loanSkinUnable;
	}

	public String getRepayBtnImage() {
		return repayBtnImage;
	}

	public void setRepayBtnImage(String repayBtnImage) {
		this.repayBtnImage = repayBtnImage;
	}

	public String getRepayBtnUnable() {
		return repayBtnUnable;
	}

	public void setRepayBtnUnable(String repayBtnUnable) {
		this.repayBtnUnable = repayBtnUnable;
	}

	public String getRepayBtnPress() {
		return repayBtnPress;
	}

	public void setRepayBtnPress(String repayBtnPress) {
		this.repayBtnPress = repayBtnPress;
	}

	public String getSkinSwitch() {
		return skinSwitch;
	}

	public void setSkinSwitch(String skinSwitch) {
		this.skinSwitch = skinSwitch;
	}
	

}
