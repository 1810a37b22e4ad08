/*
 * Shows one letter set as a grid of square wagon tiles, each showing its letter and star count,
 * and opens the letter screen for the tapped position. The set index comes from an intent extra
 * and serves two purposes: it picks the set from LetterFactory, and it is passed on to
 * LettersActivity with the tapped position. onCreate reads the views and the tile size. onResume
 * builds the adapter once, later only refreshes it, and then starts the move animation of each
 * TrainView placed directly under the root view. In the demo version, tiles past the set's demo
 * limit are disabled and open the store page instead.
 */
package bravanix.letterslib;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import bravanix.letterslib.base.LetterFactory;
import bravanix.letterslib.extras.VersionProvider;
import bravanix.letterslib.util.ScoreUtils;

public class SetActivity extends Activity {
	public static final String EXTRA_SET_INDEX = "EXTRA_SET_INDEX";
	private static final String TAG = "SetActivity";
	private GridView mGridView;
	/**
	 * Index into LetterFactory.getLetterSets(), forwarded unchanged to LettersActivity on every
	 * tap.
	 */
	private int mSetIndex;
	private GridAdapter mAdapter;
	/**
	 * wagonSize is the side in pixels of every grid tile, read once in onCreate from the
	 * wagon_size dimension.
	 */
	private int wagonSize, letterPadding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_activity);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// A missing extra falls back to the first set.
		mSetIndex = getIntent().getIntExtra(EXTRA_SET_INDEX, 0);

		mGridView = findViewById(R.id.gridView);

		wagonSize = getResources().getDimensionPixelSize(R.dimen.wagon_size);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The first resume creates the adapter. Later resumes only call notifyDataSetChanged, so
		// visible tiles rebind and read their star counts again.
		if (mAdapter == null) {
			mAdapter = new GridAdapter(LetterFactory.getLetterSets().get(mSetIndex));
			mGridView.setAdapter(mAdapter);
		} else {
			mAdapter.notifyDataSetChanged();
		}

		ViewGroup rootView = findViewById(R.id.rootView);
		// Start animations
		for (int index = 0; index < rootView.getChildCount(); index++) {
			if (rootView.getChildAt(index) instanceof TrainView) {
				((TrainView) rootView.getChildAt(index)).startMoveAnimation();
			}
		}
	}


	/**
	 * Adapter over the letter strings of one set. getItem returns null, so everything is driven by
	 * the position, which is also the item id.
	 */
	private class GridAdapter extends BaseAdapter {

		private LetterFactory.LetterSet letterSet;

		GridAdapter(LetterFactory.LetterSet set) {
			this.letterSet = set;
		}

		@Override
		public int getCount() {
			return letterSet.letters.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SetGridItem item;
			// Only newly created tiles get the square layout params; recycled ones keep those they
			// already have.
			if (convertView == null) {
				item = new SetGridItem(SetActivity.this);
				item.setLayoutParams(new AbsListView.LayoutParams(wagonSize, wagonSize));
			} else {
				item = (SetGridItem) convertView;
			}

			// With demoAvailable 5, positions 0 to 4 are playable and position 5 onward is locked.
			// Both branches set the enabled state and the listener, because a recycled tile may
			// still carry the other branch's settings.
			if (VersionProvider.isDemoVersion(SetActivity.this) && position >= letterSet.demoAvailable) {
				item.setEnabled(false);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the store listing through the market: URI scheme.
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("market://details?id=bravanix.letters"));
						startActivity(marketIntent);
					}
				});
			} else {
				item.setEnabled(true);
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SetActivity.this, LettersActivity.class);
						intent.putExtra(LettersActivity.EXTRA_SET_INDEX, mSetIndex);
						intent.putExtra(LettersActivity.EXTRA_LETTER_INDEX, position);
						startActivity(intent);
					}
				});
			}

			// The same letter string selects the drawn glyph and the stored star count.
			String letter = letterSet.letters[position];
			item.setLetter(LetterFactory.createLetter(SetActivity.this, letter));
			item.setStarsCount(ScoreUtils.getStarsForLetter(SetActivity.this, letter));

			return item;
		}
	}

}
