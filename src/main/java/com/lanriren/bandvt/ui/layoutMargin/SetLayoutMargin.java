/*
 * Converts sizes from a 750-wide design scale into pixels through UnitConversionUtil and writes
 * them into a view's existing layout params as margins, width, height or weight. Every setter
 * returns this, so calls can be chained. The combined setters apply the margins first and then the
 * size. The typed setters cast the params to one parent layout's type, so the view must already
 * hold params of that type.
 */
package com.lanriren.bandvt.ui.layoutMargin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SetLayoutMargin
{

    //================================================设置页面适配============================================

    public SetLayoutMargin setFrameLayoutLayoutMargin(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        // A null view is skipped. A non-null view must already carry FrameLayout.LayoutParams, or
        // the cast throws. Each margin is scaled on its own: with a screen width constant of 1080,
        // a margin of 30 becomes 30*1080/750 = 43.
        if (view != null){
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(UnitConversionUtil.getSizeWithpx(leftMargin), UnitConversionUtil.getSizeWithpx(topMargin),
                    UnitConversionUtil.getSizeWithpx(rightMargin), UnitConversionUtil.getSizeWithpx(bottomMargin));
        }
        return this;
    }


    public SetLayoutMargin setLinearLayoutMargin(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        // Works like the FrameLayout variant, but the view's params must be
        // LinearLayout.LayoutParams.
        if (view != null){
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(UnitConversionUtil.getSizeWithpx(leftMargin), UnitConversionUtil.getSizeWithpx(topMargin),
                    UnitConversionUtil.getSizeWithpx(rightMargin), UnitConversionUtil.getSizeWithpx(bottomMargin));
        }
        return this;
    }

    public SetLayoutMargin setRelativeLayoutMargin(View view, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        // Works like the FrameLayout variant, but the view's params must be
        // RelativeLayout.LayoutParams.
        if (view != null){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            layoutParams.setMargins(UnitConversionUtil.getSizeWithpx(leftMargin), UnitConversionUtil.getSizeWithpx(topMargin),
                    UnitConversionUtil.getSizeWithpx(rightMargin), UnitConversionUtil.getSizeWithpx(bottomMargin));
        }
        return this;
    }


    public SetLayoutMargin setSize(View view, int width, int height)
    {
        // Width and height belong to the base ViewGroup.LayoutParams, so this works with any
        // params type. The view only needs non-null params.
        if (view != null){
            view.getLayoutParams().width=UnitConversionUtil.getSizeWithpx(width);
            view.getLayoutParams().height=UnitConversionUtil.getSizeWithpx(height);
        }
        return this;
    }

    public SetLayoutMargin setRalativeLayoutSize(View view, int width, int height)
    {
        // The RelativeLayout cast only adds a type check; the fields it writes are the same ones
        // setSize writes.
        if (view != null){
            ((RelativeLayout.LayoutParams)view.getLayoutParams()).width=UnitConversionUtil.getSizeWithpx(width);
            ((RelativeLayout.LayoutParams)view.getLayoutParams()).height=UnitConversionUtil.getSizeWithpx(height);
        }
        return this;
    }


    public SetLayoutMargin setFrameLayout(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        determine(view);
        showText(view);
        // The typed margin call is made first, so a view whose params are of the wrong type throws
        // before its size changes.
        if (view != null){
            setFrameLayoutLayoutMargin(view, leftMargin, topMargin, rightMargin, bottomMargin);
            setSize(view,width,height);
        }
        return this;
    }

    public SetLayoutMargin setLinearLayout(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        determine(view);
        showText(view);
        // Margins go through the LinearLayout cast, while the size is set on the untyped params.
        if (view != null){
            setLinearLayoutMargin(view, leftMargin, topMargin, rightMargin, bottomMargin);
            setSize(view,width,height);
        }
        return this;
    }
    public SetLayoutMargin setRelativeLayout(View view, int width, int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        determine(view);
        showText(view);
        // Margins go through the RelativeLayout cast, while the size is set on the untyped params.
        if (view != null){
            setRelativeLayoutMargin(view, leftMargin, topMargin, rightMargin, bottomMargin);
            setSize(view,width,height);
        }
        return this;
    }



    public SetLayoutMargin setWidth(View view,int width)
    {
        determine(view);
        showText(view);
        // Only the width is scaled and written; the height and margins stay as they were.
        if (view!=null){
            view.getLayoutParams().width= UnitConversionUtil.getSizeWithpx(width);
        }
        return this;
    }

    public SetLayoutMargin setHeight(View view,int height)
    {
        determine(view);
        showText(view);
        // Only the height is scaled and written; the width and margins stay as they were.
        if (view!=null){
            view.getLayoutParams().height= UnitConversionUtil.getSizeWithpx(height);
        }
        return this;
    }

    public SetLayoutMargin setLinearLayoutHight(View view,int height, int leftMargin, int topMargin, int rightMargin, int bottomMargin){
        determine(view);
        showText(view);
        // Sets the LinearLayout margins and then the height, leaving the width untouched. The
        // nested setHeight call repeats its own null check.
        if (view != null){
            setLinearLayoutMargin(view, leftMargin, topMargin, rightMargin, bottomMargin);
            setHeight(view,height);
        }
        return this;
    }

    /**
     * This setter has no null check. The view must be non-null and hold LinearLayout.LayoutParams,
     * or this throws. The weight is stored as given, without scaling.
     */
    public SetLayoutMargin setLinerLayoutWeight(View view,float weight)
    {
        ((LinearLayout.LayoutParams)view.getLayoutParams()).weight = weight;
        return this;
    }


    public void determine(View view){
        if (view != null && view.getParent().getClass().equals(LinearLayout.class)) {

        }

    }

    public void showText(View view){

    }
}
