/*
 * Wraps a LargeHintDividerEditText from the zl_edittext layout together with a clear button. It
 * applies the XML attributes to the inner field at construction and forwards its setters to that
 * field. A focus listener and a text watcher both keep the clear button in step: each shows it
 * only while the field is enabled, focused and non-empty, so either a focus change or an edit can
 * update it. getValue and its aliases read the text back, stripping dividers when division is on.
 * Focus changes reach an outside listener set through setExtFocusListener, after the button has
 * been updated.
 */
package com.obverix.common.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obverix.hqdapp.R;

public class ZlEditText extends RelativeLayout {
    
    /**
     * The one inner field that every setter and getter of this wrapper delegates to.
     */
    public LargeHintDividerEditText input;
    // The screens reach the same inner field under these names too.
    public LargeHintDividerEditText editText, inputView, codeInput;
    private ImageView clearButton;
    private Context context;
    /**
     * Optional outside focus callback; while null, focus changes only update the clear button.
     */
    private View.OnFocusChangeListener extFocusListener = null;
    
    /**
     * Passing null attributes leaves obtainStyledAttributes with no indices, so every default
     * below stays in force.
     */
    public ZlEditText(Context context) {
        super(context);
        initView(context, null);
    }
    
    public ZlEditText(Context context, AttributeSet attrs) {
        // Delegates with defStyle 0, so all three constructors end in initView.
        this(context, attrs, 0);
    }
    
    public ZlEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }
    
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        ((LayoutInflater) this.context.getSystemService("layout_inflater")).inflate(
                R.layout.zl_edittext, this, true);
        // The inflate above attaches zl_edittext under this RelativeLayout, so these lookups find
        // its views; the casts throw ClassCastException if the layout holds views of other types.
        input = (LargeHintDividerEditText) findViewById(R.id.input);
        // All four names hold the same instance, so a change made through any of them shows under
        // the others.
        editText = inputView = codeInput = input;
        clearButton = (ImageView) findViewById(R.id.clear);
        // The button starts hidden; only the listeners below make it visible.
        clearButton.setVisibility(View.INVISIBLE);
        
        boolean divisionEnable = false;
        CharSequence hint = null, value = null;
        // -1 marks textSize as unset and 0 marks inputType as unset, so the field keeps its layout
        // values unless the attribute is present.
        int inputType = 0, textSize = -1;
        ColorStateList textAppearance = null, hintTextAppearance = null;
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ZlEditText);
        // getIndexCount covers only the attributes actually set on this view, so absent ones never
        // reach the switch.
        for (int i = 0, count = attributes.getIndexCount(); i < count; ++i) {
            int attribute = attributes.getIndex(i);
            switch (attribute) {
                case 5:
                    hint = attributes.getText(attribute);
                    break;
                case 4:
                    value = attributes.getText(attribute);
                    break;
                case 10:
                    divisionEnable = attributes.getBoolean(attribute, false);
                    break;
                case 0:
                    // getDimensionPixelSize converts the dimension to whole pixels, which is why
                    // the size is later applied with COMPLEX_UNIT_PX.
                    textSize = attributes.getDimensionPixelSize(attribute, textSize);
                    break;
                case 2:
                    textAppearance = attributes.getColorStateList(attribute);
                    break;
                case 3:
                    hintTextAppearance = attributes.getColorStateList(attribute);
                    break;
                case 9:
                    inputType = attributes.getInt(attribute, 0);
                    break;
                case 7:
                    // The ems attributes go to the field at once while scanning, unlike the
                    // others, which are collected and applied after the loop.
                    input.setMaxEms(attributes.getInt(attribute, -1));
                    break;
                case 8:
                    input.setMinEms(attributes.getInt(attribute, -1));
                    break;
                case 6:
                    input.setEms(attributes.getInt(attribute, -1));
                    break;
            }
        }
        // The TypedArray cannot be read after recycle, so every value is copied out before this
        // call.
        attributes.recycle();
        
        input.setDivisionEnable(divisionEnable);
        if (hint != null)
            input.setHint(hint);
        // Runs even with no value attribute; TextView treats a null argument as empty text.
        input.setText(value);
        
        // An inputType of 5 turns on money mode and numeric input with a decimal point; any other
        // non-zero value is used as a raw InputType bit mask.
        if (inputType != 0)
            if (inputType == 5) {
                input.setMoneyType(true);
                input.setInputType(InputType.TYPE_CLASS_NUMBER
                        | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            } else {
                input.setInputType(inputType);
            }
        if (textAppearance != null) {
            input.setTextColor(textAppearance);
        }
        if (hintTextAppearance != null) {
            input.setHintTextColor(hintTextAppearance);
        }
        // Skipped for the -1 sentinel, so the layout's own text size is kept.
        if (textSize != -1)
            input.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        
        clearButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which sees length 0 and hides the
                // button.
                input.setText("");
            }
        });
        
        input.setExtFocusListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A disabled field always hides the button and returns before the outside
                // listener, so that listener hears no focus changes while disabled.
                if (!input.isEnabled()) {
                    clearButton.setVisibility(View.INVISIBLE);
                    return;
                }
                if (hasFocus && !TextUtils.isEmpty(input.getText())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
                if (extFocusListener != null) {
                    extFocusListener.onFocusChange(v, hasFocus);
                }
            }
        });
        
        input.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the focus rule so the first character typed into an empty focused field
                // reveals the button, and deleting the last one hides it.
                if (!input.isEnabled()) {
                    clearButton.setVisibility(View.INVISIBLE);
                    return;
                }
                if (s.length() > 0 && input.isFocused()) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }
    
    /**
     * The stored listener is called only after the button update and only while the field is
     * enabled.
     */
    public void setExtFocusListener(View.OnFocusChangeListener extFocusListener) {
        this.extFocusListener = extFocusListener;
    }
    
    public void setDivisionEnable(boolean divisionEnable) {
        input.setDivisionEnable(divisionEnable);
    }
    
    public void setFormatPattern(int firstOffset, int[] segments) {
        input.setFormatPattern(firstOffset, segments);
    }
    
    public void setDividerCharacter(char dividerCharacter) {
        input.setDividerCharacter(dividerCharacter);
    }
    
    public void setMaxLength(int length) {
        input.setMaxLength(length);
    }
    
    /**
     * Chooses stripDivider only when the field's divisionEnabled flag is set, so values entered
     * with division off come back exactly as typed.
     */
    public final String getValue() {
        LargeHintDividerEditText input = this.input;
        String text = null;
        if (input.divisionEnabled) {
            text = input.stripDivider(input.getText()).toString();
        } else {
            text = input.getText().toString();
        }
        return text;
    }
    
    /**
     * Same steps as getValue, so both always return equal strings.
     */
    public final String getUnformattedText() {
        LargeHintDividerEditText input = this.input;
        String text = null;
        if (input.divisionEnabled) {
            text = input.stripDivider(input.getText()).toString();
        } else {
            text = input.getText().toString();
        }
        return text;
    }
    
    /**
     * The screens read the value under these names too; each gives the same result as getValue.
     */
    public final String getText() {
        return getValue();
    }
    
    public final String getInputText() {
        return getValue();
    }
    
    public final String getRawText() {
        return getValue();
    }
    
    public final String getAccount() {
        return getValue();
    }
    
    public void setFilters(InputFilter[] filters) {
        input.setFilters(filters);
    }
    
    public void setText(CharSequence text) {
        input.setText(text);
    }
    
    public void setHint(CharSequence hint) {
        input.setHint(hint);
    }
    
    public void setHintArea(ViewGroup hintArea) {
        input.setHintArea(hintArea);
    }
    
    /**
     * Disabling fires neither listener, so the button is hidden here directly; re-enabling does
     * not show it until the next focus change or edit.
     */
    public void setEditable(boolean editable) {
        input.setEnabled(editable);
        if(!editable) {
            clearButton.setVisibility(View.INVISIBLE);
        }
    }
}
