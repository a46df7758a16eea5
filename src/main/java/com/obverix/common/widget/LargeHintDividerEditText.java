/*
 * Formats typed text into fixed-size groups separated by a divider character, and copies the
 * current text into an enlarged hint view. One InputFormatter serves as both input filter and text
 * watcher. The filter rejects edits whose length without dividers would exceed maxLength, and
 * pre-inserts dividers where new text crosses a boundary. afterTextChanged then rebuilds the
 * dividers in the whole text from dividerPositions, and focus changes show or hide the enlarged
 * hint.
 */
package com.obverix.common.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obverix.hqdapp.R;

public class LargeHintDividerEditText extends EditText
{

	/** 分割字符 **/
	private char dividerChar = ' ';

	/** 每个分割区长度 **/
	private int[] formatPattern = new int[] { 4 };

	/** 分隔区域位置列表 **/
	private int[] dividerPositions;

	/** 总长度 */
	private int maxLength = 24;

	private View.OnFocusChangeListener extFocusListener = null;

	boolean divisionEnabled = true;
	
	/**
	 * When true, afterTextChanged also trims the text into a decimal amount before dividers are
	 * applied.
	 */
	private boolean moneyType=false;
	
	TextView hintText;
	ViewGroup hintArea;

	public LargeHintDividerEditText(Context context)
	{
		super(context);
		init();
	}

	public LargeHintDividerEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public LargeHintDividerEditText(Context context, AttributeSet attrs,
			int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The same formatter instance is registered as watcher and filter, so the deletePosition it
	 * records in filter is seen by the next afterTextChanged.
	 */
	private void init()
	{
		InputFormatter inFormat = new InputFormatter();
		this.addTextChangedListener(inFormat);
		this.setFilters(new InputFilter[] { inFormat });
		dividerPositions = computeDividerPositions();
		
		final View.OnFocusChangeListener previousListener = this
				.getOnFocusChangeListener();
		setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			public void onFocusChange(View v, boolean hasFocus)
			{
				if (null != previousListener)
				{
					previousListener.onFocusChange(v, hasFocus);
				}
				if (null != extFocusListener)
				{
					extFocusListener.onFocusChange(v, hasFocus);
				}
				// Losing focus always hides the hint; gaining focus shows it only if there is text
				// to copy into it.
				if (!hasFocus)
				{
					if(hintArea!=null) hintArea.setVisibility(View.GONE);
					return;
				}
				if(getText().length()>0){
					Editable text = getText();
					if(hintArea!=null && isFocused()){
						hintArea.setVisibility(View.VISIBLE);
						hintText.setText(text);
					}
				}
			}
		});
	}

	public void setExtFocusListener(View.OnFocusChangeListener focusListener)
	{
		this.extFocusListener = focusListener;
	}

	public void setDivisionEnable(boolean enable)
	{
		this.divisionEnabled = enable;
	}
	
	public void setMoneyType(boolean type){
		moneyType=type;
	}

	/**
	 * Example: totalLength 11 with pattern {3, 4, 4} gives dividers at 3 and 8, displaying text
	 * such as 123 4567 8901.
	 */
	public void setFormatPattern(int totalLength, int[] pattern)
	{
		divisionEnabled = true;
		this.maxLength = totalLength;
		formatPattern = pattern;
		this.dividerPositions = computeDividerPositions();
	}

	public void setMaxLength(int length)
	{
		this.maxLength = length;
	}

	public void setDividerCharacter(char dividerChar)
	{
		this.dividerChar = dividerChar;
	}

	final StringBuilder stripDivider(CharSequence s)
	{
		StringBuilder builder = new StringBuilder();
		int len = s.length();
		for (int i = 0; i < len; i++)
		{
			if (s.charAt(i) != dividerChar)
			{
				builder.append(s.charAt(i));
			}
		}

		return builder;
	}

	/**
	 * Adds section lengths, repeating the last one, until maxLength is covered. It then places one
	 * divider after each section except the last, counting the earlier dividers. Example:
	 * maxLength 24 with pattern {4} gives six sections and positions 4, 9, 14, 19, 24.
	 */
	private int[] computeDividerPositions()
	{
		int totalYield = 0;
		int sectionCnt = 0;

		while (totalYield < this.maxLength)
		{
			if (sectionCnt < formatPattern.length)
			{
				totalYield += formatPattern[sectionCnt];
			}else{
				totalYield += formatPattern[formatPattern.length-1];
			}

			sectionCnt++;
		}

		sectionCnt--;
		// A single section has no divider; an unreachable position keeps callers indexing safely.
		if (sectionCnt <= 0) return new int[] { Integer.MAX_VALUE };
		
		int[] dividerPos = new int[sectionCnt];

		dividerPos[0] = formatPattern[0];
		for (int i = 1; i < sectionCnt; i++)
		{
			dividerPos[i] = dividerPos[i - 1];
			if(i<formatPattern.length) dividerPos[i] += 1 + formatPattern[i];
			else dividerPos[i] += 1 + formatPattern[formatPattern.length-1];
		}

		return dividerPos;
	}
	
	public void setHintArea(ViewGroup area){
		if(area==null) return;
		hintArea=area;
		View hintLayout = inflate(this.getContext(),R.layout.edittext_pop_large_hint,null);
		hintText=(TextView)hintLayout.findViewById(R.id.popLargeText);
		hintArea.addView(hintLayout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		hintArea.setVisibility(View.GONE);
	}

	final class InputFormatter implements TextWatcher, InputFilter
	{
		/**
		 * Index of a divider the user has just deleted; set by filter and cleared once
		 * afterTextChanged has used it.
		 */
		private int deletePosition = 0;

		public final void afterTextChanged(Editable s)
		{
			if(moneyType){
				if(s.length()==1&&s.charAt(0)=='.'){
					s.clear();
				}else{
					// A two-character value with a leading zero loses that zero, so 05 becomes 5,
					// while 0. is kept.
					if(s.length()==2&&s.charAt(0)=='0'&&!s.toString().equals("0.")) s.delete(0, 1);
					int dotIndex=-1;
					for (int i = 0, length = s.length(); i < length; i++)
					{
						if (s.charAt(i) == '.')
						{
							dotIndex=i;
							break;
						}
					}
					// Keeps at most two digits after the first dot: 1.234 has dotIndex 1, so
					// characters from index 4 on are deleted, leaving 1.23.
					if(dotIndex!=-1&&dotIndex+3<s.length()) s.delete(dotIndex+3, s.length());
				}
			}
			
			if(!divisionEnabled) return;
			
			// 清除在中间插入分隔之前清楚分隔符产生的空字符
			int tmpDelPos = this.deletePosition;
			// Deleting only a divider would see it re-inserted by the loop below, so the character
			// before it is removed too. For example, deleting the divider at 4 also removes index
			// 3.
			if (tmpDelPos > 1)
			{
				this.deletePosition = 0;
				s.delete(tmpDelPos - 1, tmpDelPos);
			}

			// 循环插入空格
			int sectionPos = 0;
			// Walks the text once, inserting a divider at each expected position and removing
			// divider characters anywhere else. The Editable changes in place, so its length is
			// re-read on every pass and i steps back after a removal.
			for (int i = 0; i < s.length(); i++)
			{
				char c = s.charAt(i);
				// Holds sectionPos on the last divider. With the Integer.MAX_VALUE sentinel no
				// index matches, so every divider character is removed.
				if (sectionPos > dividerPositions.length - 1)
				{
					sectionPos = dividerPositions.length - 1;
				}

				if (i == dividerPositions[sectionPos])
				{
					if (sectionPos < dividerPositions.length - 1)
					{
						sectionPos++;
					}

					if (c != dividerChar)
					{
						s.insert(i, String.valueOf(dividerChar));
					}
				} else
				{
					if (c == dividerChar)
					{
						s.delete(i, i + 1);
						i--;
					}
				}
			}
			
			if(s.length()>0){
				if(hintArea!=null && isFocused()){
					hintArea.setVisibility(View.VISIBLE);
					hintText.setText(s);
				}
			}else{
				if(hintArea!=null) hintArea.setVisibility(View.GONE);
			}
		}

		public final void beforeTextChanged(CharSequence s, int start,
				int count, int after)
		{
		}

		public final void onTextChanged(CharSequence s, int start,
				int before, int count)
		{
		}

		public final CharSequence filter(CharSequence source, int start,
				int end, Spanned dest, int dstart, int dend)
		{
			if(!divisionEnabled) return source;
			
			String strSource = new SpannableStringBuilder(dest).replace(dstart,
					dend, source, start, end).toString();

			// 去掉分隔符后超过总长度则拒绝输入
			StringBuilder src = stripDivider(strSource);
			// Returning an empty string cancels the whole edit, so a paste that would run past
			// maxLength inserts nothing at all.
			if (src.length() > maxLength)
			{
				return "";
			}

			SpannableStringBuilder builder = new SpannableStringBuilder(
					source);

			int[] borderPos = dividerPositions;
			// Number of characters this edit replaces, subtracted so a replacement is tested
			// against the boundaries as if the replaced text were already gone.
			int skipCharCnt = dend - dstart;
			for (int i = 0; i < borderPos.length; i++)
			{
				int border = borderPos[i];
				// 判断是否插入在分割处
				if (source.length() == 0 && dstart == borderPos[i]
						&& dest.charAt(dstart) == dividerChar)
				{
					this.deletePosition = borderPos[i];
				}

				// 所插入坐标在分割坐标的左右区间内时
				// ..::..∨..  插入位置 dstart<=dividerPositions[i]<=dstart + end
				// 插入时考虑到之前的插入产生的相对位移 逻辑位移不影响真实的位移
				if ((dstart - skipCharCnt) <= border
						&& (dstart + end - skipCharCnt) >= border)
				{
					int distance = borderPos[i] - dstart;
					// 插入位置为最后一个
					if (distance == end)
					{
						builder.insert(distance,
								String.valueOf(dividerChar));
						// Each inserted divider lengthens the returned text, so end grows to keep
						// the later boundary checks aligned.
						end++;
					}
					// 背插入字符
					else if (distance >= 0 && distance < end)
					{
						 if(builder.charAt(distance) != dividerChar )
						 {
							 builder.insert(distance,
									 String.valueOf(dividerChar));
							 end++;
						 }
					}
				}
			}

			return builder;
		}
	}
}
