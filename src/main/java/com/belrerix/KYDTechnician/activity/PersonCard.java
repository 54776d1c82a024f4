/*
 * Shows a card screen with two selectable panels. Each tap swaps the background drawable and
 * replaces the fm_dzj container with a new fragment: Electronjuan for rel_dzj, Concessionaryjuan
 * for rel_stj. initdata shows the Electronjuan view with its background when the screen opens, and
 * lin_backCard closes the screen.
 */
package com.belrerix.KYDTechnician.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belrerix.KYDTechnician.Fragement.Concessionaryjuan;
import com.belrerix.KYDTechnician.Fragement.Electronjuan;
import com.belrerix.KYDTechnician.R;

public class PersonCard extends FragmentActivity implements View.OnClickListener {
    private LinearLayout lin_background, lin_backCard;
    private RelativeLayout rel_dzj, rel_stj;
    private FragmentManager fm;
    private FrameLayout fm_dzj;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_card);
        rel_dzj = (RelativeLayout) findViewById(R.id.rel_dzj);
        rel_dzj.setOnClickListener(this);
        rel_stj = (RelativeLayout) findViewById(R.id.rel_stj);
        rel_stj.setOnClickListener(this);

        lin_background = (LinearLayout) findViewById(R.id.lin_background);
        lin_backCard = (LinearLayout) findViewById(R.id.lin_backCard);
        lin_backCard.setOnClickListener(this);
        fm_dzj = (FrameLayout) findViewById(R.id.fm_dzj);
        fm = getSupportFragmentManager();
        // Must run after fm and lin_background are assigned, since it uses both.
        initdata();
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click, including back and unknown views, and is
        // committed empty in those cases.
        FragmentTransaction transaction = fm.beginTransaction();
        switch (v.getId()) {
            case R.id.lin_backCard:
                PersonCard.this.finish();
                break;
            case R.id.rel_dzj:
                lin_background.setBackgroundResource(R.drawable.dz_juan);
                // A new fragment is created on each tap rather than cached, so the selected panel
                // is rebuilt every time.
                Electronjuan dzj = new Electronjuan();
                transaction.replace(R.id.fm_dzj, dzj);
                break;
            case R.id.rel_stj:
                lin_background.setBackgroundResource(R.drawable.st_juan);
                Concessionaryjuan stj = new Concessionaryjuan();
                transaction.replace(R.id.fm_dzj, stj);
                break;

            default:
                break;
        }
        transaction.commit();
    }

    public void initdata() {
        FragmentTransaction transaction = fm.beginTransaction();
        lin_background.setBackgroundResource(R.drawable.dz_juan);
        Electronjuan dzj = new Electronjuan();
        transaction.replace(R.id.fm_dzj, dzj);
        transaction.commit();
    }
}
