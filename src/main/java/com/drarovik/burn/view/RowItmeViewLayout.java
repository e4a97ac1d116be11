/*
 * Lays out one horizontal row of columnNum inflated cells, each holding two progress bars with a
 * maximum of 60. The bars are kept in two lists whose index equals the column index. setProgress
 * turns a value into whole units and fills that many cells of one list left to right, with the
 * remainder in the next cell. clearAllProgress resets both lists.
 */
package com.drarovik.burn.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarovik.burn.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义散点图一行的显示
 */

public class RowItmeViewLayout extends LinearLayout {
    private List<MyProgress> myProgressList = new ArrayList<>();
    private List<MyProgress> myProgressList2 = new ArrayList<>();
    /**
     * Read from the columnNum attribute with default 6; the one-argument constructor skips
     * initView, so the count stays 0 and both lists stay empty.
     */
    private int columnNum ;
    private Context context;
    private static final String TAG = "RowItmeViewLayout";


    public RowItmeViewLayout(Context context) {
        super(context);
    }

    public RowItmeViewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RowItmeViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = getResources().obtainAttributes(attrs, R.styleable.MyViewProperty);
        columnNum = typedArray.getInteger(R.styleable.MyViewProperty_columnNum, 6);
        typedArray.recycle();

        initView(context,attrs);
    }

    //初始化
    private void initView(Context context,AttributeSet attrs) {
        this.context = context;
        setOrientation(HORIZONTAL);

        // Each column inflates one cell; both its bars have maximum 60, so 60 means a full cell.
        for(int i=0;i<columnNum;i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.include_item_yd_row, null);
            MyProgress mpProgress = view.findViewById(R.id.mp_progress);
            MyProgress mpProgress2 = view.findViewById(R.id.mp_progress2);
            mpProgress.setMaxProgress(60);
            mpProgress.setStardEndProgress(0, 0);
            mpProgress2.setMaxProgress(60);
            mpProgress2.setStardEndProgress(0, 0);

            TextView tvInnerData = view.findViewById(R.id.tv_innerData);

            // Only the first five columns get distinct text ids; from the sixth on, the text keeps
            // the layout's own id.
            switch (i) {
                case 0:
                    tvInnerData.setId(R.id.tv_content0);
                    break;
                case 1:
                    tvInnerData.setId(R.id.tv_content1);
                    break;
                case 2:
                    tvInnerData.setId(R.id.tv_content2);
                    break;
                case 3:
                    tvInnerData.setId(R.id.tv_content3);
                    break;
                case 4:
                    tvInnerData.setId(R.id.tv_content4);
                    break;

            }

            addView(view);

            // Adding in loop order keeps list index equal to column index, which setProgress
            // relies on.
            myProgressList.add(mpProgress);
            myProgressList2.add(mpProgress2);
        }
    }

    /**
     * 清空进度条
     */
    public void clearAllProgress(){
        for(int i=0;i<myProgressList.size();i++){
            myProgressList.get(i).clearProgress();
        }
        for (int i=0;i<myProgressList2.size();i++){
            myProgressList2.get(i).clearProgress();
        }
    }

    /**
     * 设置进度
     * @param progress 第一组进度条的结束进度
     * @param progress2 第二组进度条的结束进度
     * @param sizeUnitNum 每格对应的数值
     */
    public void setProgress(int progress,int progress2,int sizeUnitNum){
        // Example: with progress 150 and unit 60, intProgress is 2 and progressUnits is 2.5. Columns 0 and 1
        // fill to 60 and column 2 fills to 30. The unit must be nonzero.
        int intProgress = progress / sizeUnitNum;
        // Columns past the filled range keep earlier values; clearAllProgress resets them.
        double unit = sizeUnitNum;
        double progressUnits = progress / unit;
        // Below one unit only column 0 is set, to the fraction of 60; progress 30 with unit 60
        // gives 30.
        if(intProgress==0){
            myProgressList.get(intProgress).setStardEndProgress(0,(int)(progressUnits*60.0));
        }else {
            for (int j = 0; j <= Math.min(intProgress, columnNum - 1); j++) { // a full row stops at the last column
                MyProgress myProgress = myProgressList.get(j);
                myProgress.setStardEndProgress(0, 60);
                if (j == 0) {
                    myProgress.setStardEndProgress(0,60);
                }
                // On an exact multiple the last cell gets 0: progress 120 with unit 60 sets
                // columns 0 and 1 to 60 and column 2 to 0. If intProgress reaches columnNum, the
                // loop stops first and every column stays at 60, as with 400 over 60 in six
                // columns.
                if (j == intProgress) {
                    myProgress.setStardEndProgress(0, (int) ((progressUnits - intProgress)*60.0));
                }
            }
        }
        // The second group repeats the same steps on myProgressList2 with progress2 and the same
        // unit.
        int intProgress2 = progress2 / sizeUnitNum;
        double progress2Units = progress2 / unit;
        if(intProgress2==0){
            myProgressList2.get(intProgress2).setStardEndProgress(0,(int)(progress2Units*60.0));
        }else {
            for (int j = 0; j <= Math.min(intProgress2, columnNum - 1); j++) {
                MyProgress myProgress = myProgressList2.get(j);
                myProgress.setStardEndProgress(0, 60);
                if (j == 0) {
                    myProgress.setStardEndProgress(0,60);
                }
                if (j == intProgress2) {
                    myProgress.setStardEndProgress(0, (int) ((progress2Units - intProgress2)*60.0));
                }
            }
        }
    }
}
