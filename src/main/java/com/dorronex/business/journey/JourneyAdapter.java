/*
 * Backs a ListView with an array of journeys and picks one of two row layouts from each journey's
 * comment state. setJourneys replaces the array, and appendJourneys builds a new array with the
 * new items after the old ones. Both then tell the list to redraw. getView inflates the layout for
 * the row's type only when no recycled view is given. It then fills in park name, cost, car number
 * and date.
 */
package com.dorronex.business.journey;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorronex.R;
import com.dorronex.business.journey.model.Journey;
import com.dorronex.util.CommonUtils;

public final class JourneyAdapter extends BaseAdapter {

    private Context context;
    private Function1<? super Long, Unit> commentHandler;
    private Journey[] journeys;
    /**
     * The two type values are 1 here and 0 for uncommentViewType, its default. Both fit the range
     * 0..getViewTypeCount()-1 that ListView requires.
     */
    private final int commentViewType = 1;
    private int uncommentViewType;

    public JourneyAdapter(Context context, Journey[] journeys, Function1<? super Long,  Unit> commentHandler) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(journeys, "journeys");
        Intrinsics.checkParameterIsNotNull(commentHandler, "commentHandler");
        this.context = context;
        this.journeys = journeys;
        this.commentHandler = commentHandler;
    }

    public final void setJourneys(Journey[] journeys) {
        Intrinsics.checkParameterIsNotNull(journeys, "journeys");
        this.journeys = journeys;
        notifyDataSetChanged();
    }

    public final void appendJourneys(Journey[] journeys) {
        Intrinsics.checkParameterIsNotNull(journeys, "journeys");
        // Concatenates into a new array, so 10 loaded rows plus a page of 10 gives 20 rows in load
        // order.
        this.journeys = kotlin.collections.ArraysKt.plus(this.journeys, journeys);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return journeys.length;
    }

    @Override
    public Object getItem(int i) {
        return journeys[i];
    }

    @Override
    public long getItemId(int i) {
        return (long) journeys[i].getId();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Example: isComment 4 with isStarComment 1 gives type 0. isComment 4 with isStarComment
        // 2, or isComment 3 with any star value, gives type 1.
        Journey journey = journeys[i];
        // only status 4 without a star comment uses the uncommented layout
        return journey.isComment() != 4 ? commentViewType : journey.isStarComment() == 2 ? commentViewType : uncommentViewType;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        // A recycled convertView is reused as it is, because ListView only passes back views of
        // the same item type.
        if (getItemViewType(position) == uncommentViewType) {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_journey_uncomment, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…uncomment, parent, false)");
            }
        } else {
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_journey_comment, parent, false);
                Intrinsics.checkExpressionValueIsNotNull(view, "LayoutInflater.from(cont…y_comment, parent, false)");
            }
        }
        Journey journey = journeys[position];
        // The park name is found through CommonUtils.findViewWithCache, while the other fields are
        // found with findViewById on every call.
        TextView textView = (TextView) CommonUtils.findViewWithCache(view, R.id.journey_parkname_tv);
        textView.setText(journey.getParkName());
        final TextView costTextView = (TextView) view.findViewById(R.id.journey_cost_tv);
        Intrinsics.checkExpressionValueIsNotNull(costTextView, "costTextView");
        // One decimal place, so a cost of 12.34 shows as "￥12.3".
        String cost = String.format("￥%.1f",journey.getCost());
        costTextView.setText(cost);

        final TextView carnumberTextView = (TextView) view.findViewById(R.id.journey_carnumber_tv);
        Intrinsics.checkExpressionValueIsNotNull(carnumberTextView,"carnumberTextView");
        carnumberTextView.setText(journey.getCarNumber());

        final TextView dateTextView = (TextView) view.findViewById(R.id.journey_date_tv);
        Intrinsics.checkExpressionValueIsNotNull(dateTextView,"dateTextView");
        // The date is shown to the minute in year-month-day hour:minute order.
        String date  = CommonUtils.formatDateTime(journey.getDate() , "yyyy-MM-dd HH:mm");
        dateTextView.setText(date);

        return view;
    }
}
