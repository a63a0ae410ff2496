/*
 * Binds a timeline made of two row kinds. Summary rows (isData "N") show a day, a month, counts
 * and an optional diary excerpt. Moment rows show a scene and an optional alert box with an image,
 * text, friend, address, mood and a playable sound clip. Each kind keeps its holder under its own
 * layout id as the tag key, so a recycled view of the other kind is inflated fresh instead of
 * cast. Tapping a thumbnail opens ImagePagerActivity with URLs built by imageBrower. Tapping a
 * sound icon drives one MediaPlayer shared by all rows through startPlaySound, stopPlaySound and
 * playComplete, so only one clip plays at a time.
 */
package com.melviro.orangediary.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.melviro.orangediary.R;
import com.melviro.orangediary.common.SystemHelper;
import com.melviro.orangediary.constent.ConstentCommon;
import com.melviro.orangediary.ui.activity.ImagePagerActivity;
import com.melviro.orangediary.view.entity.TimelineEntity;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TimelineListViewAdapter extends ArrayAdapter<TimelineEntity> {

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.mipmap.album_default_photo) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.mipmap.lost_photo) // 设置图片加载/解码过程中错误时候显示的图片
			.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
			.build(); // 创建配置过的DisplayImageOption对象
	private final ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * imageBrower calls startActivity on this context without FLAG_ACTIVITY_NEW_TASK, so it needs
	 * to be an Activity context.
	 */
	private Context mContext;
	/**
	 * Null while nothing is playing or paused. playComplete and playNowComplete release it and
	 * clear it.
	 */
	private MediaPlayer mPlayer = null;
	/**
	 * A sound path from an entity is a file name, and it is appended to this directory before
	 * playback.
	 */
	private final String audioPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/maydiary/audio/";
	/**
	 * lastClickSoundName and lastClickSound hold the name and icon of the clip tapped last. An
	 * empty name means no tap has happened yet. A tap on a different name finishes this clip
	 * first.
	 */
	private String lastClickSoundName = "";
	private ImageView lastClickSound = null;
	/**
	 * nowPlayingSoundName and nowPlayingSound hold the clip and icon of the latest tap.
	 * playNowComplete resets this icon.
	 */
	private String nowPlayingSoundName = "";
	private ImageView nowPlayingSound = null;
	/**
	 * playFlag and pauseFlag together encode three states: idle (false, false), playing (true,
	 * false) and paused (true, true).
	 */
	private boolean playFlag = false;
	private boolean pauseFlag = false;
	/**
	 * detailColor and contextColor are applied only when a moment row is first inflated. They need
	 * to be set before the list first draws, and recycled rows keep the colours they were created
	 * with.
	 */
	public int detailColor;
	public int contextColor;
	/**
	 * playSound and stopSound are drawable ids. The icon shows playSound while idle or paused and
	 * stopSound while playing. Both must be assigned before rows are bound.
	 */
	public int playSound;
	public int stopSound;

	public TimelineListViewAdapter(Context context, int resource,
                                   List<TimelineEntity> objects) {
		super(context, resource, objects);
		mContext = context;
	}

	@Override
	public boolean isEnabled(int position) {
		// Every row reports itself as enabled, summary and moment rows alike.
		return true;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 *
	 * 组件类，用于Used to promote system performance, minimize the number each list item findById (View)
	 * 
	 *
	 */
	static class TagViewHolder {
		TextView dayView;
		TextView monthView;
		TextView sumMomentView;
		TextView sumDiaryView;
		TextView sumDiary2View;
		RelativeLayout diaryRelativeLayout;
		TextView diaryContextView;
		ImageView monthImage;
	}

	/**
	 *
	 * 组件类，用于Used to promote system performance, minimize the number each list item findById (View)
	 * 
	 *
	 */
	static class DataViewHolder {
		// 场景
		ImageView sceneImageView;
		TextView sceneTextView;
		// 碎片
		RelativeLayout momentRelativeLayout;
		ImageView momentImageView;
		TextView momentContextView;
		// 心情
		ImageView diaryFaceImageView;
		// fa
		LinearLayout faLinearLayout;
		TextView friendView;
		TextView addressView;
		// 声音
		RelativeLayout soundRelativeLayout;
		ImageView soundImageView;
		TextView soundTextView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 缓存View
		DataViewHolder dataViewHolder;
		TagViewHolder tagViewHolder;
		TimelineEntity data = getItem(position);

		// Any isData value other than "N" is bound as a moment row.
		if (data.getIsData().equals("N")) {// 聚合信息

			if (convertView != null
					&& convertView.getTag(R.layout.timeline_list_item_tag) != null) {
				tagViewHolder = (TagViewHolder) convertView
						.getTag(R.layout.timeline_list_item_tag);
			} else {
				tagViewHolder = new TagViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.timeline_list_item_tag, null);
				tagViewHolder.dayView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_day);
				tagViewHolder.monthView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_month);
				tagViewHolder.sumMomentView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_info_sum_moment);
				tagViewHolder.sumDiaryView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_info_sum_diary);
				tagViewHolder.sumDiary2View = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_sum_diary);
				tagViewHolder.diaryRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_tag_diary);
				tagViewHolder.diaryContextView = (TextView) convertView
						.findViewById(R.id.timeline_list_tag_diary_diary_context);
				tagViewHolder.monthImage = (ImageView) convertView
						.findViewById(R.id.timeline_list_tag_calendar_img);
				convertView.setTag(R.layout.timeline_list_item_tag,
						tagViewHolder);
			}
			// 绑定数据至View
			tagViewHolder.dayView.setText(data.getShowDay());
			tagViewHolder.monthView.setText(data.getShowMM());
			tagViewHolder.sumMomentView.setText(data.getSumMomentInfo());
			tagViewHolder.sumDiaryView.setText(data.getSumDiaryInfo1());
			// The entity supplies a drawable id, not a resource path.
			tagViewHolder.monthImage.setBackgroundResource(data.getMonthImageInt());
			// 日记
			if (data.getHasDiary().equals("Y")) {
				tagViewHolder.sumDiary2View.setVisibility(View.VISIBLE);
				tagViewHolder.diaryRelativeLayout.setVisibility(View.VISIBLE);
				tagViewHolder.sumDiary2View.setText(data.getSumDiaryInfo2());
				tagViewHolder.diaryContextView.setText(data.getDiaryContext());
				tagViewHolder.diaryContextView.setBackgroundResource(data
						.getLetterPaper());
			} else {
				tagViewHolder.sumDiary2View.setVisibility(View.GONE);
				tagViewHolder.diaryRelativeLayout.setVisibility(View.GONE);
			}
		} else {// 碎片信息
			if (convertView != null
					&& convertView.getTag(R.layout.timeline_list_item) != null) {
				dataViewHolder = (DataViewHolder) convertView
						.getTag(R.layout.timeline_list_item);
			} else {
				dataViewHolder = new DataViewHolder();
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.timeline_list_item, null);
				// 场景
				dataViewHolder.sceneImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_scene_img);
				dataViewHolder.sceneTextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_scene_name);
				// 碎片
				dataViewHolder.momentRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_data_moment);
				dataViewHolder.momentImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_img);
				dataViewHolder.momentContextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_context);
				// FA
				dataViewHolder.faLinearLayout = (LinearLayout) convertView
						.findViewById(R.id.timeline_list_data_mommet_fa);
				dataViewHolder.friendView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_friend);
				dataViewHolder.addressView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_address);
				// 心情
				dataViewHolder.diaryFaceImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_face);
				// 声音
				dataViewHolder.soundRelativeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound);
				dataViewHolder.soundImageView = (ImageView) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound_img);
				dataViewHolder.soundTextView = (TextView) convertView
						.findViewById(R.id.timeline_list_data_mommet_sound_context);
				convertView.setTag(R.layout.timeline_list_item, dataViewHolder);

				// color
				dataViewHolder.sceneTextView.setTextColor(contextColor);
				dataViewHolder.momentContextView.setTextColor(contextColor);
				dataViewHolder.addressView.setTextColor(detailColor);
				dataViewHolder.friendView.setTextColor(detailColor);
				dataViewHolder.soundTextView.setTextColor(contextColor);
			}
			// 绑定数据至View
			// 场景
			dataViewHolder.sceneImageView.setImageResource(data.getSceneImg());
			if (data.getHasSceneName().equals("Y")) {
				dataViewHolder.sceneTextView.setVisibility(View.VISIBLE);
				dataViewHolder.sceneTextView.setText(data.getSceneName());
			} else {
				dataViewHolder.sceneTextView.setVisibility(View.GONE);
			}

			// 碎片
			if (data.getHasAlert().equals("Y")) {
				dataViewHolder.momentRelativeLayout.setVisibility(View.VISIBLE);
				dataViewHolder.momentRelativeLayout.setBackgroundResource(data
						.getAlertTypeInt());
				// 附加图片
				if (data.getHasImage().equals("1")) {// 系统图片
					dataViewHolder.momentImageView
							.setVisibility(View.VISIBLE);
					imageLoader.displayImage(data.getImagePath(),
							dataViewHolder.momentImageView, options);
					// Each bind replaces the listener, so a recycled view opens the images of its
					// current row.
					dataViewHolder.momentImageView
							.setOnClickListener(v -> imageBrower(data.getImagePaths()));
				} else if (data.getHasImage().equals("2")) {// 缓存的本地图片

					dataViewHolder.momentImageView
							.setVisibility(View.VISIBLE);
					imageLoader.displayImage(data.getImagePath(),
							dataViewHolder.momentImageView, options);
					dataViewHolder.momentImageView
							.setOnClickListener(v -> imageBrower(data.getImagePaths()));
				} else {
					dataViewHolder.momentImageView
							.setVisibility(View.GONE);
				}

				// 附加文字
				if (data.getHasContext().equals("Y")) {
					dataViewHolder.momentContextView
							.setVisibility(View.VISIBLE);
					dataViewHolder.momentContextView.setText(data.getContext());
				} else {
					dataViewHolder.momentContextView.setVisibility(View.GONE);
				}
				// FA
				if (data.getHasFa().equals("Y")) {
					dataViewHolder.faLinearLayout.setVisibility(View.VISIBLE);
					// 朋友
					if (data.getHasFriend().equals("Y")) {
						dataViewHolder.friendView.setVisibility(View.VISIBLE);
						dataViewHolder.friendView.setText(data.getFriend());
					} else {
						dataViewHolder.friendView.setVisibility(View.GONE);
					}
					// 地址
					if (data.getHasAddress().equals("Y")) {
						dataViewHolder.addressView.setVisibility(View.VISIBLE);
						dataViewHolder.addressView.setText(data.getAddressName());
					} else {
						dataViewHolder.addressView.setVisibility(View.GONE);
					}
				} else {
					dataViewHolder.faLinearLayout.setVisibility(View.GONE);
				}
				// 心情
				if (data.getHasDiaryFace().equals("Y")) {
					dataViewHolder.diaryFaceImageView.setVisibility(View.VISIBLE);
					dataViewHolder.diaryFaceImageView.setBackgroundResource(data
							.getDiaryFace());
				} else {
					dataViewHolder.diaryFaceImageView.setVisibility(View.GONE);
				}
				// 声音
				if (data.getHasSound().equals("Y")) {
					dataViewHolder.soundRelativeLayout.setVisibility(View.VISIBLE);
					dataViewHolder.soundImageView.setImageResource(playSound);
					// 事件
					DataViewHolder holder = dataViewHolder;
					dataViewHolder.soundImageView.setOnClickListener(v -> {
                        nowPlayingSoundName = data.getSoundPath();
                        nowPlayingSound = holder.soundImageView;

                        // Tapping a different clip while another is playing or paused first
                        // releases the player and resets the previous icon. This leaves both flags
                        // false, so the new clip starts just below.
                        if (!lastClickSoundName.equals("") && !lastClickSoundName.equals(nowPlayingSoundName)) {
                            if (playFlag || pauseFlag) {
                                playComplete(lastClickSound);
                            }
                        }
                        // Example: tap A starts it (true, false). Tapping A again pauses it (true,
                        // true), and a third tap resumes it. Tapping B while A is paused finishes
                        // A and then starts B.
                        if (!playFlag && !pauseFlag) {
                            startPlaySound(nowPlayingSound, audioPath + data.getSoundPath());
                        } else if (playFlag && !pauseFlag) {
                            stopPlaySound(nowPlayingSound);
                        } else if (playFlag) {
                            startPlaySound(nowPlayingSound, audioPath + data.getSoundPath());
                        }
                        // The clip is recorded after the tap is handled, so the next tap is
                        // compared against this one.
                        lastClickSound = holder.soundImageView;
                        lastClickSoundName = data.getSoundPath();
                    });
					dataViewHolder.soundTextView.setText(data.getSoundCount());
				} else {
					dataViewHolder.soundRelativeLayout.setVisibility(View.GONE);
				}
			} else {
				dataViewHolder.momentRelativeLayout.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Turns a comma-separated list of names into viewer URLs. A name whose file exists locally, as
	 * resolved by SystemHelper, becomes IMAGE_SD_URL_PATH plus the name. Any other name becomes a
	 * remote path built by SystemHelper with the "photoFull375" key. Example: with "a.jpg,b.jpg"
	 * and only a.jpg present on disk, the result is a local URL followed by a remote one. An empty
	 * string still yields one entry.
	 */
	private void imageBrower(String paths) {

		String imagePaths[] = paths.split(",");
		for (int i = 0; i < imagePaths.length; i++) {
			String filePath = SystemHelper.getFileExistsPathByName(imagePaths[i]);
			File f = new File(filePath);
			if (f.exists()) {
				imagePaths[i] = ConstentCommon.IMAGE_SD_URL_PATH
						+ imagePaths[i];
			} else {
				imagePaths[i] = SystemHelper.getAliyunImagePathByName(imagePaths[i], "photoFull375");
			}
		}
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		// The viewer receives the URL array and a start index of 0 under these extra keys, so it
		// always opens at the first image.
		intent.putExtra("image_urls", imagePaths);
		intent.putExtra("image_index", 0);
		mContext.startActivity(intent);
	}

	// 播放声音
	private void startPlaySound(ImageView soundImage, String path) {
		// 暂停继续
		if (playFlag && pauseFlag) {
			pauseFlag = false;
			soundImage.setImageResource(stopSound);
			mPlayer.start();
		} else {
			playFlag = true;
			soundImage.setImageResource(stopSound);
			// Each new clip gets its own player. prepare is synchronous, so the calling thread
			// blocks until the file is ready.
			mPlayer = new MediaPlayer();
			try {
				mPlayer.setDataSource(path);
				mPlayer.prepare();
				mPlayer.start();

				// Both listeners are attached after start and both end in playComplete, which
				// resets the flags and the icon.
				mPlayer.setOnCompletionListener(mp -> playComplete(soundImage));

				mPlayer.setOnErrorListener((mp, what, extra) -> {
                    playComplete(soundImage);
                    // Returning false makes MediaPlayer also call the completion listener. That
                    // second playComplete finds mPlayer null and only clears the flags.
                    return false;
                });

			} catch (IOException e) {
				// An unreadable or missing file ends up here, and playComplete resets the icon and
				// releases the player.
				playComplete(soundImage);
			}
		}
	}

	/**
	 * Clears both flags and releases the player. The icon is reset only if a player existed, so a
	 * repeated call only clears the flags.
	 */
	private void playComplete(ImageView soundImage) {
		playFlag = false;
		pauseFlag = false;
		if (mPlayer != null) {
			soundImage.setImageResource(playSound);
			mPlayer.release();
		}
		mPlayer = null;
	}

	/**
	 * Pauses the player without releasing it, so startPlaySound can resume from the same point.
	 * mPlayer is non-null here because this runs only in the playing state.
	 */
	private void stopPlaySound(ImageView soundImage) {
		pauseFlag = true;
		mPlayer.pause();
		soundImage.setImageResource(playSound);
	}

	/**
	 * Public counterpart of playComplete that resets the icon of the most recently tapped clip.
	 * With no player it only clears the flags.
	 */
	public void playNowComplete() {

		playFlag = false;
		pauseFlag = false;
		if (mPlayer != null) {
			nowPlayingSound.setImageResource(playSound);
			mPlayer.release();
		}
		mPlayer = null;
	}
}
