/*
 * Service that plays a sound resource when started and releases the player when destroyed. The
 * player is created on the first start and reused after that. A start that arrives while it is
 * already playing does not restart it.
 */
package com.belrerix.KYDTechnician.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.belrerix.KYDTechnician.R;

/**
 * 新订单提示音：启动时播放 R.raw.test，销毁时停止
 */
public class MusicService extends Service {

	private static MusicService instance;
	private MediaPlayer player;

	/**
	 * 调用方只用它的类来启动服务
	 */
	public static MusicService getInstance(Context context) {
		if (instance == null) {
			instance = new MusicService();
		}
		return instance;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (player == null) {
			// create 在无法打开声音时返回 null
			player = MediaPlayer.create(this, R.raw.test);
		}
		if (player != null && !player.isPlaying()) {
			player.start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		if (player != null) {
			player.stop();
			player.release();
			// Cleared so the field never holds a released player.
			player = null;
		}
		super.onDestroy();
	}
}
