/*
 * Fetches the user's rating summary and draws it as numbers and star rows. onCreate wires the back
 * bar and the five score TextViews, builds a Handler, then posts the stored login token to the
 * comments endpoint. A successful response reaches the Handler as a string, which parses it with
 * Gson into a PersonTalkBean. When code is "200" the bean goes to getstar; any other code shows
 * the server's msg. getstar writes the overall score and four sub-scores as text and fills four
 * rows of five star images, using a half-star image for fractional values.
 */
package com.belrerix.KYDTechnician.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.belrerix.KYDTechnician.Bean.PersonTalkBean;
import com.belrerix.KYDTechnician.R;
import com.belrerix.KYDTechnician.utils.SPUtils;
import com.belrerix.KYDTechnician.utils.Toast_utils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 用户评价界面
 */
public class PersonTalk extends Activity {
    /**
     * Back bar; tapping it only finishes the activity.
     */
    private LinearLayout lin_backtalk;

    /**
     * Shows the overall stars value as text only; unlike the four sub-scores it has no star row.
     */
    private TextView text_zf;

    /**
     * These four show attitude_star, clear_star, time_star and appearance_star as text. Each pairs
     * with a star row whose image ids share its suffix (td, cd, sj, zr).
     */
    private TextView text_td;

    private TextView text_cd;

    private TextView text_sj;

    private TextView text_zr;

    /**
     * 申请网络请求参数
     */
    private RequestParams params;

    /**
     * Receives the raw response string from the network callback and handles it on the thread that
     * created it.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_talk);

         lin_backtalk = (LinearLayout) findViewById(R.id.lin_backtalk);
        //返回按钮点击事件
        lin_backtalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonTalk.this.finish();
            }
        });
         // Found once here so getstar can set their text directly; the star ImageViews are instead
         // looked up on each getstar call.
         text_zf = (TextView) findViewById(R.id.text_zf);
         text_td = (TextView) findViewById(R.id.text_td);
         text_cd = (TextView) findViewById(R.id.text_cd);
         text_sj = (TextView) findViewById(R.id.text_sj);
         text_zr = (TextView) findViewById(R.id.text_zr);
        // Must be assigned before gethttp runs, since the success callback posts to this field.
        handler = new Handler() {
            private String msgInfo;
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                msgInfo = (String) msg.obj;
                Gson gson = new Gson();
                // Parsing yields a PersonTalkBean whose code and msg drive the branch below and
                // whose data holds the ratings.
                PersonTalkBean json = gson.fromJson(msgInfo, PersonTalkBean.class);
                // Only a code equal to the string "200" draws the ratings; any other code shows
                // the server's msg and leaves the rows as laid out.
                if (json.code.equals("200")) {
                    getstar(json);
                } else {
                    Toast_utils.showToast(PersonTalk.this,json.msg);
                }
            }
        };

        // Runs last in onCreate so the views and the handler both exist before any response can
        // arrive.
        gethttp();
    }

    /**
     * 设置评价星星界面
     * @param json 评价数据
     */
    private void getstar(PersonTalkBean json) {
        // Five images per rating row, left to right; the n-th image stands for the n-th star.
        ImageView img_td1 = (ImageView) findViewById(R.id.img_td1);
        ImageView img_td2 = (ImageView) findViewById(R.id.img_td2);
        ImageView img_td3 = (ImageView) findViewById(R.id.img_td3);
        ImageView img_td4 = (ImageView) findViewById(R.id.img_td4);
        ImageView img_td5 = (ImageView) findViewById(R.id.img_td5);

        ImageView img_cd1 = (ImageView) findViewById(R.id.img_cd1);
        ImageView img_cd2 = (ImageView) findViewById(R.id.img_cd2);
        ImageView img_cd3 = (ImageView) findViewById(R.id.img_cd3);
        ImageView img_cd4 = (ImageView) findViewById(R.id.img_cd4);
        ImageView img_cd5 = (ImageView) findViewById(R.id.img_cd5);

        ImageView img_sj1 = (ImageView) findViewById(R.id.img_sj1);
        ImageView img_sj2 = (ImageView) findViewById(R.id.img_sj2);
        ImageView img_sj3 = (ImageView) findViewById(R.id.img_sj3);
        ImageView img_sj4 = (ImageView) findViewById(R.id.img_sj4);
        ImageView img_sj5 = (ImageView) findViewById(R.id.img_sj5);

        ImageView img_zr1 = (ImageView) findViewById(R.id.img_zr1);
        ImageView img_zr2 = (ImageView) findViewById(R.id.img_zr2);
        ImageView img_zr3 = (ImageView) findViewById(R.id.img_zr3);
        ImageView img_zr4 = (ImageView) findViewById(R.id.img_zr4);
        ImageView img_zr5 = (ImageView) findViewById(R.id.img_zr5);
        // Each sub-score is read as a double. The locals keep their row names rather than the bean
        // field names, so gj feeds the cd row and yb feeds the zr row.
        double td = json.data.attitude_star;
        double gj = json.data.clear_star;
        double sj = json.data.time_star;
        double yb = json.data.appearance_star;
        double zh = json.data.stars;
        // String.valueOf on a double always prints a decimal part, so a score of 4 shows as "4.0"
        // and 3.5 as "3.5".
        text_zf.setText(String.valueOf(zh)); //综合评分
        text_td.setText(String.valueOf(td));//态度
        text_cd.setText(String.valueOf(gj));//干净程度
        text_sj.setText(String.valueOf(sj));//时效
        text_zr.setText(String.valueOf(yb));//仪表
        // Each row follows the same ladder: a value strictly between n-1 and n sets n-1 full stars
        // plus a half star at position n, and a value exactly n sets n full stars. Example: td =
        // 3.5 matches td>3 && td<4, so img_td1 to img_td3 get xing and img_td4 gets xing_ban,
        // while img_td5 keeps the background the layout gave it.
        if(td>0 && td<1){
            img_td1.setBackgroundResource(R.drawable.xing_ban);
        }else if(td==1){
            img_td1.setBackgroundResource(R.drawable.xing);
        }else if(td>1 && td<2){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing_ban);
        }else if (td==2){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
        }else if (td>2 && td<3){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing_ban);
        }else if (td==3){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing);
        }else if (td>3 && td<4){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing);
            img_td4.setBackgroundResource(R.drawable.xing_ban);
        }else if (td==4){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing);
            img_td4.setBackgroundResource(R.drawable.xing);
        }else if (td>4 && td<5){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing);
            img_td4.setBackgroundResource(R.drawable.xing);
            img_td5.setBackgroundResource(R.drawable.xing_ban);
        }else if (td==5){
            img_td1.setBackgroundResource(R.drawable.xing);
            img_td2.setBackgroundResource(R.drawable.xing);
            img_td3.setBackgroundResource(R.drawable.xing);
            img_td4.setBackgroundResource(R.drawable.xing);
            img_td5.setBackgroundResource(R.drawable.xing);
        }

        //干净程度
        if(gj>0 && gj<1){
            img_cd1.setBackgroundResource(R.drawable.xing_ban);
        }else if(gj==1){
            img_cd1.setBackgroundResource(R.drawable.xing);
        }else if(gj>1 && gj<2){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing_ban);
        }else if (gj==2){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
        }else if (gj>2 && gj<3){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing_ban);
        }else if (gj==3){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing);
        }else if (gj>3 && gj<4){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing);
            img_cd4.setBackgroundResource(R.drawable.xing_ban);
        }else if (gj==4){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing);
            img_cd4.setBackgroundResource(R.drawable.xing);
        }else if (gj>4 && gj<5){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing);
            img_cd4.setBackgroundResource(R.drawable.xing);
            img_cd5.setBackgroundResource(R.drawable.xing_ban);
        }else if (gj==5){
            img_cd1.setBackgroundResource(R.drawable.xing);
            img_cd2.setBackgroundResource(R.drawable.xing);
            img_cd3.setBackgroundResource(R.drawable.xing);
            img_cd4.setBackgroundResource(R.drawable.xing);
            img_cd5.setBackgroundResource(R.drawable.xing);
        }

        //时效
        if(sj>0 && sj<1){
            img_sj1.setBackgroundResource(R.drawable.xing_ban);
        }else if(sj==1){
            img_sj1.setBackgroundResource(R.drawable.xing);
        }else if(sj>1 && sj<2){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing_ban);
        }else if (sj==2){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
        }else if (sj>2 && sj<3){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing_ban);
        }else if (sj==3){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing);
        }else if (sj>3 && sj<4){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing);
            img_sj4.setBackgroundResource(R.drawable.xing_ban);
        }else if (sj==4){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing);
            img_sj4.setBackgroundResource(R.drawable.xing);
        }else if (sj>4 && sj<5){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing);
            img_sj4.setBackgroundResource(R.drawable.xing);
            img_sj5.setBackgroundResource(R.drawable.xing_ban);
        }else if (sj==5){
            img_sj1.setBackgroundResource(R.drawable.xing);
            img_sj2.setBackgroundResource(R.drawable.xing);
            img_sj3.setBackgroundResource(R.drawable.xing);
            img_sj4.setBackgroundResource(R.drawable.xing);
            img_sj5.setBackgroundResource(R.drawable.xing);
        }

        //仪表
        if(yb>0 && yb<1){
            img_zr1.setBackgroundResource(R.drawable.xing_ban);
        }else if(yb==1){
            img_zr1.setBackgroundResource(R.drawable.xing);
        }else if(yb>1 && yb<2){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing_ban);
        }else if (yb==2){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
        }else if (yb>2 && yb<3){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing_ban);
        }else if (yb==3){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing);
        }else if (yb>3 && yb<4){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing);
            img_zr4.setBackgroundResource(R.drawable.xing_ban);
        }else if (yb==4){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing);
            img_zr4.setBackgroundResource(R.drawable.xing);
        }else if (yb>4 && yb<5){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing);
            img_zr4.setBackgroundResource(R.drawable.xing);
            img_zr5.setBackgroundResource(R.drawable.xing_ban);
        }else if (yb==5){
            img_zr1.setBackgroundResource(R.drawable.xing);
            img_zr2.setBackgroundResource(R.drawable.xing);
            img_zr3.setBackgroundResource(R.drawable.xing);
            img_zr4.setBackgroundResource(R.drawable.xing);
            img_zr5.setBackgroundResource(R.drawable.xing);
        }
    }

    /**
     * 网络请求 评价接口
     */
    private void gethttp() {
        // A new parameter set per request, holding only the stored login token.
        params = new RequestParams();
        String tokens = (String) SPUtils.get(this,"login_token","");
        params.addBodyParameter("token",tokens);
        HttpUtils http = new HttpUtils();
        // POST to the comments endpoint; the token travels in the request body rather than in the
        // URL, unlike the WebView pages.
        String url = "https://app.tech-service.example/?m=vs1&c=user&a=getcomments";
        http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<PersonTalkBean>() {

                    @Override
                    public void onStart() {

                    }
                    @Override
                    public void onSuccess(ResponseInfo<PersonTalkBean> result) {
                        // The result is forwarded, not parsed here; parsing and view updates
                        // happen in handleMessage.
                        Message msg = Message.obtain();
                        msg.obj = result.result;
                        handler.sendMessage(msg);
                    }

                    // On failure only a toast appears; the score views keep their layout defaults
                    // and no retry is made.
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast_utils.showToast(getApplicationContext(),"网络连接失败");
                    }
                });
    }

}
