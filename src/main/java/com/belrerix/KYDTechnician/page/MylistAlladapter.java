/*
 * Turns order records into all_pager rows that show the order id, formatted add time, address,
 * payment text and price, and styles each row by its numeric status. Status 10 rows get the
 * pending look and open DetailsActivity. Statuses 20 to 50 are shaded by the seconds elapsed since
 * go_time, and they, like all other statuses, open DetailsOverActivity with the status code. Each
 * row also shows a countdown to one hour after go_time, which refreshes every second after start()
 * and before stop(). getView writes the holder and ordertime fields for the row it is binding, and
 * the helpers it calls read them, so those helpers work only on that row.
 */
package com.belrerix.KYDTechnician.page;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerix.KYDTechnician.Bean.Order;
import com.belrerix.KYDTechnician.Bean.Time;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.activity.DetailsActivity;
import com.belrerix.KYDTechnician.activity.DetailsOverActivity;
import com.belrerix.KYDTechnician.utils.Toast_utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 我的订单的全部数据适配器 */
@SuppressLint("SimpleDateFormat")
public class MylistAlladapter extends BaseAdapter {
    /**
     * Holder of the row currently being bound. setTextBlack, setTextWhite, orderdatagoing and the
     * click-wiring methods all write through it, so they must run inside getView after it is
     * assigned.
     */
    private Myholder holder;
    private Activity act;
    private List<Order.OrderData> listpage;
    private SimpleDateFormat simpleDateFormat;;
    private Handler handler;
    /**
     * Only getItem reads this list; getCount and getView use listpage instead.
     */
    private List<Time> list;
    /**
     * Gate for the refresh loop: the runnable posts itself again only while this is true.
     */
    private boolean isPlay;
    /**
     * go_time of the row being bound, as a decimal string of epoch seconds. Both getView and
     * orderdatagoing parse it.
     */
    private String ordertime;
    private String orderid;
    private String orderphone;
    public MylistAlladapter(Activity activity, List<Order.OrderData> listpage, List<Time> list) {
        this.listpage = listpage;
        this.act = activity;
        this.list = list;
        // new Handler() binds to the looper of the constructing thread, so the once-a-second posts
        // run on that thread.
        handler = new Handler();
        simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
    }

    @Override
    public int getCount() {
        return listpage.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(act, R.layout.all_pager, null);
            holder = new Myholder();
            holder.item_time = (TextView) convertView.findViewById(R.id.item_time);
            holder.times = (TextView) convertView.findViewById(R.id.time);
            holder.item_pay = (TextView) convertView.findViewById(R.id.item_pay);
            holder.pay = (TextView) convertView.findViewById(R.id.pay);
            holder.item_address = (TextView) convertView.findViewById(R.id.item_address);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.item_order = (TextView) convertView.findViewById(R.id.item_order);
            holder.item_order1 = (TextView) convertView.findViewById(R.id.item_order1);
            holder.money = (TextView) convertView.findViewById(R.id.money);
            holder.state_money = (TextView) convertView.findViewById(R.id.state_money);
            holder.relative_order = (RelativeLayout) convertView.findViewById(R.id.relative_order);
            holder.state_text = (TextView) convertView.findViewById(R.id.state_text);
            holder.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img);
            holder.state_img = (ImageView) convertView.findViewById(R.id.state_img);
            holder.goingtime = (TextView) convertView.findViewById(R.id.goingtime);
            holder.btn_details = (TextView) convertView.findViewById(R.id.btn_details);
            holder.order_tel = (TextView) convertView.findViewById(R.id.order_tel);

            convertView.setTag(holder);
        } else {
            holder = (Myholder) convertView.getTag();
        }
        // Declared final so the phone listener below can capture this row's order.
        final Order.OrderData order = listpage.get(position);
        holder.item_order.setText(order.oid);
        String time = getTime(order.addtime);
        holder.item_time.setText(time);
        holder.item_address.setText(order.address);
        holder.item_pay.setText(order.paycode_msg);
        orderid = order.id;
        orderphone = order.phone;

        String prices = order.price;
        holder.state_money.setText(prices);

        String statu = order.status;
        ordertime = order.go_time;
        // Integer.parseInt throws NumberFormatException when status is null or not a number; there
        // is no fallback style.
        final int statusCode = Integer.parseInt(statu);
        switch (statusCode) {
            case 10:
                // relative_order is visible only for statuses 20 to 50. Every branch sets it,
                // because a recycled row may still show it from an earlier binding.
                holder.relative_order.setVisibility(View.INVISIBLE);
                holder.layout_img.setBackgroundResource(R.drawable.bggoing);
                holder.state_text.setText("待接单");
                holder.state_text.setBackgroundResource(R.drawable.daijiedan);
                holder.state_img.setBackgroundResource(R.drawable.dai_pro);
                // setTextWhite also whitens state_money, and nothing here recolours it, so a
                // pending order's price stays white.
                setTextWhite();
                setclickUnfinished(position);
                break;
            case 20:
            case 30:
            case 40:
            case 50:
                // 进行中判断时间
                holder.relative_order.setVisibility(View.VISIBLE);
                // Reads the ordertime field assigned just above, so the assignment must come
                // first.
                orderdatagoing();
                getListen(position, statusCode);
                break;
            case 90:
            case 60:
            case 70:
            case 80:
            // The default branch catches 60 to 90 and any other number, giving them the finished
            // look.
            default:
                holder.relative_order.setVisibility(View.INVISIBLE);
                holder.layout_img.setBackgroundResource(R.drawable.bgover);
                holder.state_text.setText("已完成");
                holder.state_text.setBackgroundResource(R.drawable.bgoverxiao);
                holder.state_img.setBackgroundResource(R.drawable.dai_pro4);
                // setTextBlack does not touch state_money, so this red survives the call that
                // follows.
                holder.state_money.setTextColor(0xffff0000);
                setTextBlack();
                getListen(position, statusCode);
                break;
        }
        // ACTION_CALL dials immediately and needs the CALL_PHONE permission. An empty or null
        // phone shows a toast instead.
        holder.order_tel.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (TextUtils.isEmpty(order.phone)) {
                    Toast_utils.showToast(act, "电话号码为空....");
                } else {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_CALL);
                    Uri uri = Uri.parse("tel://" + order.phone);
                    intent.setData(uri);
                    act.startActivity(intent);
                }
            }
        });

        // Seconds left in the hour after go_time. For example, 1000 s elapsed gives 2600 s, which
        // formats as 00:43:20 because the "00" in the pattern is a literal. If go_time lies ahead,
        // the value exceeds 3600 and the hour is dropped: 3700 s shows as 00:01:40.
        long getordertime = Long.parseLong(ordertime);
        long gettime2 = System.currentTimeMillis() / 1000 - getordertime;
        long lastMM1 = 3600 - gettime2;

        // Once an hour or more has passed, the countdown stays at zero.
        if (lastMM1 <= 0) {
            holder.goingtime.setText("00:00:00");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("00:mm:ss");
            Date date = new Date(lastMM1 * 1000);
            String getTime = sdf.format(date);
            holder.goingtime.setText(getTime);
            notifyDataSetChanged();
        }
        return convertView;
    }

    /**
     * Starts the refresh loop at once. Each call starts its own chain of posts.
     */
    public void start() {
        isPlay = true;
        runnable.run();
    }

    /**
     * The callback already posted still runs once; it then sees isPlay false and neither posts
     * again nor refreshes.
     */
    public void stop() {
        isPlay = false;
    }

    /**
     * Posts itself again before refreshing, so the list redraws about once a second and the
     * countdowns advance.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            if (isPlay) {
                handler.postDelayed(this, 1000);
                notifyDataSetChanged();// 不断刷新列表
            }
        }
    };

    /**
     * Wires both the details text and the image block of the current holder to open
     * DetailsActivity. The extra key here is lowercase "orderid", but getListen uses "orderId".
     * The position is captured so the order is looked up in listpage at click time.
     */
    private void setclickUnfinished(final int position) {
        holder.btn_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Order.OrderData order = listpage.get(position);
                final String orderid = order.id;
                Intent intent = new Intent();
                intent.putExtra("orderid", orderid);
                intent.setClass(act, DetailsActivity.class);
                act.startActivity(intent);
            }
        });
        holder.layout_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Order.OrderData order = listpage.get(position);
                final String orderid = order.id;
                Intent intent = new Intent();
                intent.putExtra("orderid", orderid);
                intent.setClass(act, DetailsActivity.class);
                act.startActivity(intent);
            }
        });
    }

    /* 详情监听事件 */
    public void getListen(final int position, final int statusCode) {
        // Sends the status as a string extra detailsCode alongside orderId; for example, status 60
        // is sent as "60".
        holder.btn_details.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Order.OrderData order = listpage.get(position);
                final String orderid = order.id;
                Intent intent = new Intent();
                intent.putExtra("orderId", orderid);
                intent.putExtra("detailsCode", statusCode + "");
                intent.setClass(act, DetailsOverActivity.class);
                act.startActivity(intent);
            }
        });
        holder.layout_img.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Order.OrderData order = listpage.get(position);
                String orderid = order.id;
                Intent intent = new Intent();
                intent.putExtra("orderId", orderid);
                intent.putExtra("detailsCode", statusCode + "");
                intent.setClass(act, DetailsOverActivity.class);
                act.startActivity(intent);
            }
        });
    }

    /**
     * Elapsed seconds since go_time choose the look. From 0 to 2999 the row shows 进行中 with black
     * text and a red price. From 3000 to 3599 it shows 待确认 on bgjinxingzhong. At 3600 or more, or
     * with a negative value when go_time lies ahead, it shows 待确认 on bgdaiover.
     */
    private void orderdatagoing() {
        long getordertime = Long.parseLong(ordertime);
        long gettime2 = System.currentTimeMillis() / 1000 - getordertime;
        long lastMM1 = 3600;// 60分钟秒数
        long lastMM2 = 3000;// 50分钟秒数
        if (0 <= gettime2 && gettime2 < lastMM2) {
            holder.layout_img.setBackgroundResource(R.drawable.bgover);
            holder.state_text.setText("进行中");
            holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
            holder.state_img.setBackgroundResource(R.drawable.dai_pro4);
            holder.state_money.setTextColor(0xffff0000);
            setTextBlack();
        } else if (gettime2 >= lastMM2 && gettime2 < lastMM1) {
            holder.layout_img.setBackgroundResource(R.drawable.bgjinxingzhong);
            holder.state_text.setText("待确认");
            holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
            holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
            setTextWhite();
        } else {
            holder.layout_img.setBackgroundResource(R.drawable.bgdaiover);
            holder.state_text.setText("待确认");
            holder.state_text.setBackgroundResource(R.drawable.jinxingzhong);
            holder.state_img.setBackgroundResource(R.drawable.dai_pro3);
            setTextWhite();
        }
    }

    public void setTextBlack() {
        // Sets every detail text except state_money, whose colour the callers choose.
        holder.pay.setTextColor(Color.BLACK);
        holder.times.setTextColor(Color.BLACK);
        holder.item_pay.setTextColor(Color.BLACK);
        holder.address.setTextColor(Color.BLACK);
        holder.item_order1.setTextColor(Color.BLACK);
        holder.money.setTextColor(Color.BLACK);
        holder.item_order.setTextColor(Color.BLACK);
        holder.item_time.setTextColor(Color.BLACK);
        holder.item_pay.setTextColor(Color.BLACK);
        holder.item_address.setTextColor(Color.BLACK);
    }

    /**
     * Unlike setTextBlack this also whitens state_money, so callers wanting red must set it
     * after.
     */
    public void setTextWhite() {
        holder.pay.setTextColor(Color.WHITE);
        holder.item_pay.setTextColor(Color.WHITE);
        holder.times.setTextColor(Color.WHITE);
        holder.item_time.setTextColor(Color.WHITE);
        holder.item_order1.setTextColor(Color.WHITE);
        holder.item_order.setTextColor(Color.WHITE);
        holder.state_money.setTextColor(Color.WHITE);
        holder.money.setTextColor(Color.WHITE);
        holder.item_address.setTextColor(Color.WHITE);
        holder.address.setTextColor(Color.WHITE);
    }

    
    public Object getItem(int position) {
        // Bounded against list, not listpage, and returns null when the list is missing or too
        // short.
        if (list == null || position >= list.size()) {
            return null;
        }
        return list.get(position);
    }

    
    public long getItemId(int position) {
        return position;
    }

    /** 拿到时间 */
    public String getTime(String time) {
        // The pattern is applied in the device's default time zone.
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        int seconds = Integer.parseInt(time);
        // time is read as epoch seconds. Multiplying by 1000L widens to long first, so values
        // above about 2.1 million seconds do not overflow int.
        String times = sdr.format(new Date(seconds * 1000L));
        return times;
    }

    /**
     * Caches the views of one all_pager row; it is stored as the row's tag and reused when the row
     * is recycled.
     */
    class Myholder {
        public LinearLayout layout_img;
        public TextView item_order, item_time, item_pay, item_address, money, address, pay,
                times, order_tel;
        public TextView state_money, item_order1, btn_details;
        public RelativeLayout relative_order;
        public TextView state_text, goingtime;
        public ImageView state_img;
    }
}
