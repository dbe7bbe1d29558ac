/*
 * Lays out annotated Chinese text as rows of pinyin drawn above their characters, with optional
 * speaker labels and translation lines, and falls back to plain TextView drawing when the text has
 * no '^'. Measuring drives the work: onMeasure runs init once per text, and init fills the items
 * list with labels and their coordinates and stores the total height in realH. onMeasure then
 * forces that height. onDraw only paints the precomputed items, so drawing never recomputes the
 * layout. setText clears realH, which makes the next measure pass rebuild the layout for the new
 * text.
 */
package com.teldaza.hellohsk.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description 拼音生词论对话传文本显示窗口
 */
public class PinyinView extends TextView {
    final String TAG = "Pinyin----------";
    private List<Item> items = null;
    /**
     * Set by init when the text has no '^'; onDraw and onMeasure then behave as an ordinary
     * TextView.
     */
    private boolean drawDirectly = false;
    /**
     * Total laid-out height in pixels; 0 means the layout for the current text has not been built
     * yet.
     */
    private int realH =0;

    /**
     * One positioned label: type 2 marks a pinyin token, and type 1 marks a character, role or
     * translation line.
     */
    private class Item {
        public int type;
        public String mLabel;
        public float pointX, pointY;

        public Item(String text, float poX, float poY, int _type) {
            mLabel = text;
            pointX = poX;
            pointY = poY;
            type = _type;
        }
    }

    public PinyinView(Context context) {
        super(context);
    }

    public PinyinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinyinView(Context context, AttributeSet attrs, int dfStyle) {
        super(context, attrs, dfStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawDirectly) {
            super.onDraw(canvas);
        } else {
            // Pinyin labels that wholly match this pattern are skipped, such as labels with
            // full-width parentheses or labels starting with digits like '1.'. Type 1 labels are
            // always drawn.
            Pattern pattern = Pattern.compile(".*（.*）|[0-9]+.*");
            Paint mPaint = getPaint();
            mPaint.setColor(getCurrentTextColor());
            for (Item item : items) {
                Matcher matcher = pattern.matcher(item.mLabel);
                if (2 == item.type && matcher.matches()) {
                    continue;
                }
                canvas.drawText(item.mLabel, item.pointX, item.pointY, mPaint);
            }
            // The measured height can lag behind the computed layout, so the view is grown to
            // realH when drawing finds it shorter.
            if(getMeasuredHeight()<realH){
                setHeight(realH);
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Resetting the cached height forces onMeasure to run init again for the new text.
        realH = 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Text without '^' leaves realH at 0, so init checks it again on every measure pass.
        if(realH==0){
            init();
        }
        if(!drawDirectly){
            setHeight(realH);
        }
    }

    @SuppressLint("UseValueOf")
    private void init() {
        // Each sentence is expected as space-separated characters, then '^', then space-separated
        // pinyin, with an optional third '^' part used as a translation.
        if (!TextUtils.isEmpty(getText()) && getText().toString().indexOf("^") != -1) {
            items = new ArrayList<Item>();
            drawDirectly = false;
            String text = getText().toString();
            // Only one leading newline is removed, so the first sentence starts on the first row.
            if (text.indexOf("\n") == 0) {
                text = text.substring(1);
            }

            //初始化一些数据
            Paint mPaint = getPaint();                                 //获取当前要画的view的画笔
            int originalX = getPaddingLeft();                           //实际绘制区域的原点X，即左边的padding像素数
            int originalY = Utils.sp2px(getContext(), 16);     //上方留出的空余

            int width = getMeasuredWidth();                             //获取到view的着实宽度，包含了padding区域
            int blankZone = Utils.dp2px(16);
            int lineHeight = getLineHeight();
            if (getLeft() > 0) {
                blankZone += getLeft();
            }
            // The usable width is the measured width minus 16dp, minus the view's left offset as
            // well when that offset is positive.
            width = width - blankZone;
            int letterSpacing = Utils.dp2px(8);
            int lineSpacing = Utils.dp2px(6);

            // A pinyin row and its character row are one step apart, where a step is the line
            // height plus 6dp. A new row pair starts two steps below the previous characters.
            int lineHeightWidthSpacing = lineHeight + lineSpacing;     //定好行高：文字的基准线下方到下次，文字的基准线上方的距离(可以看作就是两行之间的距离吧)

            float pyStartX = originalX;                                //下面是设置拼音和汉字在屏幕上的起始位置，y轴下降是增大，为什么呢？因为照手机屏幕本身定义的Y轴就是向下为正方向
            float pyY = originalY;
            float hzStartX = originalX;                                //汉字的起始位置
            float hzY = originalY + lineHeightWidthSpacing;

            float indent = 0f;                                         //缩进
            //这里以\n来分割句子，每一句如果有人名信息则就是人名加上 ： 或者编号加 ：
            String[] sentences = text.split("\n");
            // A sentence is treated as dialogue when it matches this speaker pattern or contains
            // '★'.
            String reg = ".*[男|女|问|A-Z|1-9]+[:|：|.]+.*";
            Pattern pattern = Pattern.compile(reg);
            int sentenceIndex = 0;

            //遍历每一句
            for (String sentence : sentences) {
                if (sentenceIndex > 0) {
                    pyY = hzY + lineHeightWidthSpacing;
                    hzY = pyY + lineHeightWidthSpacing;
                }

                int seperatorIndex = -1;
                String role = null;
                Matcher matcher = pattern.matcher(sentence);
                if (matcher.matches() || sentence.indexOf("★") != -1) {
                    //对话模式 判断是否为对话人
                    seperatorIndex = sentence.indexOf("★");
                    if (seperatorIndex == -1) {
                        if (sentence.indexOf(":") >= 0) {
                            seperatorIndex = sentence.indexOf(":");
                        } else {
                            seperatorIndex = sentence.indexOf("：");
                        }
                    }
                    if (seperatorIndex == -1) {
                        seperatorIndex = sentence.indexOf(".");
                    }

                    // A separator is accepted only at index 0 or 1. So a one-character speaker
                    // such as '男：' (separator at index 1) becomes the role, while a colon further
                    // into the sentence stays ordinary text.
                    if (seperatorIndex > 1) {
                        seperatorIndex = -1;
                    }

                    if (seperatorIndex != -1) {
                        role = sentence.substring(0, seperatorIndex + 1);
                        // The role's width becomes the indent that is added to every later x
                        // position, so tokens line up after the role label.
                        indent = mPaint.measureText(role);
                        sentence = sentence.substring(seperatorIndex + 1);
                    }
                }

                Log.e("Pinyin error:",sentence);
                //做字拼音对比，一一匹配
                String[] textAndpy = sentence.split("\\^");
                List<String> chineseList = stringList(textAndpy[0]);
                // Tokens are paired by position, and extras in the longer list are dropped. With
                // no '^' part, the pinyin list holds one empty token, so wordsCount is at most 1.
                List<String> pinyinList = stringList(textAndpy.length > 1 ? textAndpy[1] : "");

                float pyLength = 0;
                float hzLength = 0;
                int wordsCount = Math.min(pinyinList.size(), chineseList.size());
                boolean isFirstCharInLine = true;

                for (int i = 0; i < wordsCount; i++) {
                    String py = pinyinList.get(i);
                    String hz = chineseList.get(i);
                    float pyCharLength = mPaint.measureText(py) + letterSpacing;              //这一步的含义是获得该拼音长度，再加上间隔的意思
                    float hzCharLength = mPaint.measureText(hz) + letterSpacing;
                    float more = 0;

                    if (indent > 0) {                                                         //如果已经缩进了则所需空间还要加上缩进的大小
                        more += (letterSpacing + indent);
                    }

                    // A token wraps only when it is not first on its row and the pinyin or
                    // character run, plus indent, would reach the usable width. The first token of
                    // a row is placed even when it is wider.
                    if (!isFirstCharInLine && Math.max(originalX + pyLength + pyCharLength + more, originalX + hzLength + hzCharLength + more) >= width) {
                        //换行
                        isFirstCharInLine = true;
                        pyY = hzY + lineHeightWidthSpacing;
                        hzY = pyY + lineHeightWidthSpacing;
                    }

                    float pyX, hzX;
                    if (i == 0 || isFirstCharInLine) {
                        //每行第一个字
                        pyLength = pyCharLength;
                        hzLength = hzCharLength;
                        pyX = originalX;
                        hzX = originalX;
                        isFirstCharInLine = false;
                    } else {
                        // Each later token gets one letterSpacing gap before its start, on top of
                        // the spacing already counted in the previous token's width.
                        pyLength += letterSpacing;
                        pyX = originalX + pyLength;
                        pyLength += pyCharLength;
                        hzLength += letterSpacing;
                        hzX = originalX + hzLength;
                        hzLength += hzCharLength;
                    }

                    float controlX = Math.max(pyX, hzX);
                    if (indent != 0) {
                        controlX += (letterSpacing + indent);
                    }

                    // The narrower item of the pair is centred against the wider one. For example,
                    // a pinyin width of 40 and a character width of 24 give additionX 8, so the
                    // pinyin is drawn at controlX and the character 8px to its right.
                    float additionX = (Math.max(pyCharLength, hzCharLength) - Math.min(pyCharLength, hzCharLength)) / 2;
                    boolean isPyLonger = pyCharLength >= hzCharLength;

                    pyX = controlX + (isPyLonger ? 0 : additionX);
                    hzX = controlX + (isPyLonger ? additionX : 0);

                    Item pyItem = new Item(py, pyX, pyY, 2);
                    items.add(pyItem);

                    // The role is added once, on the character row of the sentence's first token
                    // at the left edge, and is then cleared.
                    if (!TextUtils.isEmpty(role)) {
                        Item roleItem = new Item(role, originalX, hzY, 1);
                        items.add(roleItem);
                        role = null;
                    }

                    Item hzItem = new Item(hz, hzX, hzY, 1);
                    items.add(hzItem);
                    // Both running widths are set to the larger one, so the next pinyin and
                    // character start in the same column.
                    float standardLength = Math.max(pyLength, hzLength);
                    pyLength = standardLength;
                    hzLength = standardLength;

                }
                // A translation is added only when the sentence splits into exactly three '^'
                // parts. It goes on its own row, one step below the last characters.
                if (textAndpy.length == 3) {
                    hzY = hzY + lineHeightWidthSpacing;
                    Item translateItem = new Item(textAndpy[textAndpy.length - 1], originalX, hzY, 1);
                    items.add(translateItem);
                }
                sentenceIndex++;
            }
            // The last character baseline plus a 10sp bottom margin gives the height that
            // onMeasure applies.
            realH = (int) hzY+Utils.sp2px(getContext(), 10);
        } else {
            drawDirectly = true;
        }
    }

    private List<String> stringList(String text) {
        // Splits on single whitespace characters, so repeated spaces yield empty tokens that still
        // take a position.
        String[] array = text.split("\\s");
        List<String> list = new ArrayList<String>();
        if (array != null) {
            for (String str : array) {
                list.add(str);
            }
        }
        return list;
    }

}
