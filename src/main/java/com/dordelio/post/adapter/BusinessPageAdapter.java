/*
 * Fills a list with two kinds of rows, chosen by each row map's "container_type". Type "1" becomes
 * a banner row: a cover image with four tappable tiles that pass advert fields to
 * BusinessPageClick.toClick. Any other type becomes a titled horizontal RecyclerView strip backed
 * by BusinessHorizontalAdapter, with a "more" link. getView inflates a layout and tags a holder
 * only when no recycled view is given. On every call it rebinds the data and all click listeners.
 * The adapter keeps the caller's list itself, so changes to it show only after
 * notifyDataSetChanged.
 */
package com.dordelio.post.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dordelio.post.BaseApplication;
import com.dordelio.post.R;
import com.dordelio.post.page.BusinessSelectionActivity;
import com.dordelio.post.page.FindSelectionActivity;
import com.dordelio.post.page.TeamPageDetailActivity;
import com.dordelio.post.page.WantSellDetailActivity;
import com.dordelio.post.utils.CommonUtils;
import com.dordelio.post.utils.JsonUtil;
import com.dordelio.post.utils.ScreenUtils;
import com.dordelio.post.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessPageAdapter extends BaseAdapter {
    private Context context = null;
    private LayoutInflater inflater;
    private DisplayImageOptions optionsImage;
    private BaseApplication mApplication;
    /**
     * Row data. getView reads each value with "" + value, so a missing key becomes the text "null"
     * instead of throwing.
     */
    private List<Map<String, Object>> listMap;

    public BusinessPageAdapter(Context context,
                               List<Map<String, Object>> listMap) {
        this.listMap = listMap;
        this.context = context;
        inflater = LayoutInflater.from(context);
        mApplication = (BaseApplication) context.getApplicationContext();
        // These display options are used only for the banner row's cover image. Strip items are
        // drawn by BusinessHorizontalAdapter.
        optionsImage = mApplication.initDisplayImageOptions();

    }

    @Override
    public int getItemViewType(int position) {
        // Concatenating with "" makes the Integer 1 and the String "1" both give view type 0. A
        // missing or null type becomes "null" and falls to type 1.
        String type = listMap.get(position).get("container_type") + "";
        if ("1".equals(type)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * This count must stay above every value getItemViewType returns (0 and 1). Otherwise ListView
     * recycling can hand back a view built from the wrong layout.
     */
    @Override
    public int getViewTypeCount() {
        // 设置2个模板
        return 2;
    }

    @Override
    public int getCount() {
        return listMap.size();
    }

    @Override
    public Object getItem(int position) {
        return listMap.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ReviewHolder reviewHolder = null;
        SelectionHolder selectionHolder = null;
        // Only a fresh view needs inflating and a holder. A recycled one already carries its
        // holder as a tag, so binding skips the findViewById calls.
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case 0:
                    reviewHolder = new ReviewHolder();
                    convertView = inflater.inflate(R.layout.item_business_review, parent, false);
                    reviewHolder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
                    reviewHolder.root_view = convertView.findViewById(R.id.root_view);
                    reviewHolder.view1 = convertView.findViewById(R.id.view1);
                    reviewHolder.view2 = convertView.findViewById(R.id.view2);
                    reviewHolder.view3 = convertView.findViewById(R.id.view3);
                    reviewHolder.view4 = convertView.findViewById(R.id.view4);
                    // The banner row is as wide as the screen and 6/9 of that in height. For
                    // example, a 1080 px screen gives 1080 * 6 / 9 = 720 px. The multiplication
                    // comes before the integer division, so no precision is lost early.
                    AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
                    params.width = ScreenUtils.getScreenWidth(context);
                    params.height = ScreenUtils.getScreenWidth(context) * 6 / 9;
                    reviewHolder.root_view.setLayoutParams(params);

                    convertView.setTag(reviewHolder);
                    break;
                case 1:
                    selectionHolder = new SelectionHolder();
                    convertView = inflater.inflate(R.layout.item_business_selection, parent, false);
                    selectionHolder.item_type = (TextView) convertView.findViewById(R.id.item_type);
                    selectionHolder.view_more = convertView.findViewById(R.id.view_more);
                    selectionHolder.selection_list = (RecyclerView) convertView.findViewById(R.id.selection_list);
                    // A horizontal layout manager makes the strip scroll sideways inside a
                    // vertically scrolling list row.
                    MyLayoutManager linearLayoutManager = new MyLayoutManager(context);
                    linearLayoutManager.setOrientation(OrientationHelper.HORIZONTAL);
                    selectionHolder.selection_list.setLayoutManager(linearLayoutManager);

                    // The strip adapter is given this holder's own list object. Each later bind
                    // only clears and refills that list, then notifies, so no new adapter is
                    // created when a row is recycled.
                    selectionHolder.selectAdapter = new BusinessHorizontalAdapter(context, selectionHolder.list);
                    selectionHolder.selection_list.setAdapter(selectionHolder.selectAdapter);

                    convertView.setTag(selectionHolder);
                    break;
            }
        } else {
            // ListView only offers a convertView built for the same view type, so casting the tag
            // to the matching holder class holds.
            switch (getItemViewType(position)) {
                case 0:
                    reviewHolder = (ReviewHolder) convertView.getTag();
                    break;
                case 1:
                    selectionHolder = (SelectionHolder) convertView.getTag();
                    break;
            }
        }
        // Final so the click listeners below capture this row's map, not whichever row the view
        // shows later.
        final Map<String, Object> data = listMap.get(position);
        switch (getItemViewType(position)) {
            case 0:
                String imageUrl = "" + data.get("advert_cover_url");
                if (!StringUtils.isEmpty(imageUrl)) {
                    // Passing null on the other branch still runs the loader for this ImageView,
                    // so a recycled banner is not left showing the previous row's picture.
                    mApplication.imageLoader.displayImage(imageUrl, reviewHolder.iv_bg,
                            optionsImage);
                } else {
                    mApplication.imageLoader.displayImage(null, reviewHolder.iv_bg, optionsImage);
                }
                // Each tile reads a fixed index in tile order, and a tile without an entry ignores
                // taps. Listeners are reattached on every bind so a recycled row
                // opens the current row's adverts.
                final List<Map<String, Object>> adverts = JsonUtil.getlistForJson("" + data.get("adverts"));
                reviewHolder.view1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each guard compares the advert count with the tile's index. With 2
                        // adverts, view1 and view2 fire, and view3 returns because 2 <= 2.
                        if (adverts.size() <= 0) return;
                        // The title argument is always empty here, so a type "1" advert opens
                        // BannerActivity with an empty title. A field missing from an advert map
                        // arrives as the text "null".
                        BusinessPageClick.toClick(context,
                                adverts.get(0).get("advert_type") + "",
                                adverts.get(0).get("advert_url") + "",
                                adverts.get(0).get("advert_id") + "",
                                "");
                    }
                });
                reviewHolder.view2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adverts.size() <= 1) return;
                        BusinessPageClick.toClick(context,
                                adverts.get(1).get("advert_type") + "",
                                adverts.get(1).get("advert_url") + "",
                                adverts.get(1).get("advert_id") + "",
                                "");
                    }
                });
                reviewHolder.view3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adverts.size() <= 2) return;
                        BusinessPageClick.toClick(context,
                                adverts.get(2).get("advert_type") + "",
                                adverts.get(2).get("advert_url") + "",
                                adverts.get(2).get("advert_id") + "",
                                "");
                    }
                });
                reviewHolder.view4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adverts.size() <= 3) return;
                        BusinessPageClick.toClick(context,
                                adverts.get(3).get("advert_type") + "",
                                adverts.get(3).get("advert_url") + "",
                                adverts.get(3).get("advert_id") + "",
                                "");
                    }
                });
                break;
            case 1:
                // The holder's list is the strip adapter's backing data. Clearing it before addAll
                // keeps a recycled strip from showing the previous row's items, and the notify
                // call below must follow the refill.
                final List<Map<String, Object>> list = selectionHolder.list;
                list.clear();
                list.addAll(JsonUtil.getlistForJson("" + data.get("multi_items")));

                selectionHolder.selectAdapter.notifyDataSetChanged();
                if (list.size() > 3) {
                    selectionHolder.selection_list.setPadding(0, 0, 14, 0);
                }
                // The listener is replaced on every bind so it sees this row's data and list. Its
                // position parameter shadows getView's and is the index inside the horizontal
                // strip.
                selectionHolder.selectAdapter.setOnItemClickListener(new BusinessHorizontalAdapter.OnItemClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            // Only container type "2" opens the team detail screen. Every other
                            // type that reaches this branch opens the sell detail screen. Both
                            // send the item's "item_id" as "transaction_id".
                            if ("2".equals("" + data.get("container_type"))) {
                                Intent intent = new Intent(context, TeamPageDetailActivity.class);
                                intent.putExtra("transaction_id", "" + list.get(position).get("item_id"));
                                context.startActivity(intent);
                            } else {
                                Intent intent = new Intent(context, WantSellDetailActivity.class);
                                intent.putExtra("transaction_id", "" + list.get(position).get("item_id"));
                                context.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onLongClick(int position) {

                    }
                });
                selectionHolder.item_type.setText(data.get("container_title") + "");
                // Only types "2" and "3" link "more" to a screen. For any other container type,
                // tapping it does nothing.
                selectionHolder.view_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!CommonUtils.isFastDoubleClick()) {
                            if ("2".equals("" + data.get("container_type"))) {
                                Intent intent = new Intent(context, FindSelectionActivity.class);
                                intent.putExtra("container_id", "" + data.get("container_id"));
                                context.startActivity(intent);
                            } else if ("3".equals("" + data.get("container_type"))) {
                                Intent intent = new Intent(context, BusinessSelectionActivity.class);
                                intent.putExtra("container_id", "" + data.get("container_id"));
                                context.startActivity(intent);
                            }
                        }
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * One holder per inflated strip row. Its list exists as long as the holder and is shared with
     * selectAdapter.
     */
    private class SelectionHolder {
        private TextView item_type;
        private RecyclerView selection_list;
        private View view_more;
        private BusinessHorizontalAdapter selectAdapter;
        private List<Map<String, Object>> list = new ArrayList<>();
    }

    /**
     * The four tiles are tapped independently. root_view is the element resized to the 6:9 banner
     * shape at inflate time.
     */
    private class ReviewHolder {
        private ImageView iv_bg;
        private View view1, view2, view3, view4, root_view;
    }
}
