/*
 * Lists every stored metronome as a card made of a drawn title row followed by one hidden row per
 * entry in the metronome's "Items". Touch handlers on the title and rows change values through the
 * MetronomeJsonMain and MetronomeJsonLine wrappers and then redraw. A row change also redraws its
 * card's title. Expanding a card first collapses all the others, so at most one is open at a time.
 * Edits live in the shared metroJson store and are written out with ToFile when the activity is
 * destroyed.
 */
package com.bravozo.metronome;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetronomeEasy extends AppCompatActivity {

	LinearLayout llBase;   // A layout representing background
	LinearLayout llMetronomes;
	TextView tvTitle;      // Screen title

	MetronomeJson allMetronomes;
	/**
	 * Read from the display and only logged.
	 */
	float yDensity;
	float ySize;
	float density;
	/**
	 * Scales every row height and font size on this screen.
	 */
	float spDensity;

	int textColor;

	/**
	 * Handed back by both drawers' getContext.
	 */
	MetronomeEasy me;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		me = this;

		setContentView(R.layout.metro_easy);

		llMetronomes = findViewById(R.id.llMetronomes);
		llBase = findViewById(R.id.baseId);
 		llBase.setBackgroundColor(ClockApplication.clockApplication.BaseColor);


		tvTitle = findViewById(R.id.tvTitle);
		// The digit colour from the "Analog" settings is reused here, with opaque black as the
		// default.
		textColor = ClockApplication.clockApplication.confJson.GetValue("Analog","Digits", 0xFF000000);
		tvTitle.setTextColor(textColor);

		yDensity = getResources().getDisplayMetrics().ydpi;
		density = getResources().getDisplayMetrics().density;
		Log.e("ME", "yDensity: " + yDensity);

		allMetronomes = ClockApplication.clockApplication.metroJson;
		// Must run before LoadMetronomes, since card and row heights use spDensity.
		LoadMetrics();

		LoadMetronomes();

	}


	@Override
	public void onDestroy() {
		// The store is saved before the activity is torn down, so edits made here persist.
		ClockApplication.clockApplication.metroJson.ToFile();
		super.onDestroy();
	}


	private void LoadMetrics() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ySize = dm.ydpi;
		spDensity = dm.scaledDensity;

	}



	private void LoadMetronomes() {
		ArrayList<String> names = allMetronomes.GetAllMetronomes();
		// Clearing first means a reload replaces the cards instead of appending duplicates.
		llMetronomes.removeAllViews();
		for (String name: names) {
			MetronomeSingle ms = new MetronomeSingle(this,name);
			llMetronomes.addView(ms);
		}
	}

	private void CollapseAllMetro() {
		for (int i=0; i< llMetronomes.getChildCount();i++) {
			// The cast holds because LoadMetronomes adds only MetronomeSingle children.
			MetronomeSingle ms = (MetronomeSingle)llMetronomes.getChildAt(i);
			ms.SetExpanded(false);
		}
	}

	/**
	 * A card for one named metronome; child 0 is its title and child i+1 shows item i.
	 */
	class MetronomeSingle extends LinearLayout {

		Context parent;
		String sMetronome;
		MetronomeJsonMain metronome;
		boolean isExpanded = false;
		MetroTitleDraw tMetro;

		MetronomeSingle(Context c, String name) {
			super(c);
			parent = c;
			sMetronome = name;
			JSONObject jo = ClockApplication.clockApplication.metroJson.GetMetronome(sMetronome);
			metronome = new MetronomeJsonMain(jo,sMetronome);
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundResource(R.drawable.base_transp);
			LoadTitle();
			LoadAllLines();
			// The bottom padding is truncated and then doubled: density 2.75 gives 13, then 26
			// pixels.
			setPaddingRelative(1,0,1,(int)(density * 5) * 2);
		}


		void LoadTitle() {
			BaseView mTitle = new BaseView(parent);
			mTitle.setBackgroundColor(0x00FFFFFF);
			LayoutParams layoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, (int)(spDensity*75));
			mTitle.setLayoutParams(layoutParams);
			// tMetro must be set before LoadAllLines, because each row copies it into pMetro.
			tMetro = new MetroTitleDraw(mTitle,metronome, this);
			addView(mTitle);
		}


		void LoadAllLines() {

			JSONArray ja = metronome.GetItems();
			for (int i = 0; i < ja.length(); i++) {
				MetronomeLine ml = new MetronomeLine(parent,ja,i);
				addView(ml);
				// Rows start hidden until the card is expanded.
				ml.setVisibility(View.GONE);
			}

		}



		void SetExpanded(boolean expanded) {

			// True shows the lines and marks the card expanded.
			if (expanded) {
				SetVisible(View.VISIBLE);
				setBackgroundResource(R.drawable.base_selected);
				SetTitleBack(true);
				isExpanded = true;
			} else {
				SetVisible(View.GONE);
				setBackgroundResource(R.drawable.base_transp);
				SetTitleBack(false);
				isExpanded = false;
			}

		}

		void SetTitleBack(boolean selected) {
			// This relies on the title being child 0, as LoadTitle adds it first.
			View mTitle = getChildAt(0);
			if (selected)
				mTitle.setBackgroundResource(R.drawable.base_selected);
			else
				mTitle.setBackgroundColor(0x00FFFFFF);
		}

		void SetVisible(int visible) {

			// child 0 is the title, the rest are the lines
			for (int i=1; i < getChildCount(); i++) {
				View ml = getChildAt(i);
				ml.setVisibility(visible);
			}

		}

		class MetronomeLine extends BaseView {

			Context parent;
			MetronomeJsonLine line;
			MetroTitleDraw pMetro;

			MetronomeLine(Context c, JSONArray ja, int i) {
				super(c);
				parent = c;
				// Kept so a row edit can repaint its card's title.
				pMetro = tMetro;
				line = new MetronomeJsonLine(ja.optJSONObject(i));
				setBackgroundResource(R.drawable.base_shape);
				LayoutParams layoutParams = new LayoutParams(
						LayoutParams.MATCH_PARENT, (int)(spDensity*70));
				setLayoutParams(layoutParams);

				new MetroLineDraw(this,line);

			}

		}

	}




	private class MetroTitleDraw extends BaseDrawViewAction {

		MetronomeJsonMain pMetronome;
		MetronomeSingle ms_parent;

		MetroTitleDraw(BaseView view, MetronomeJsonMain main_line, MetronomeSingle ms) {
			super(view);
			ms_parent = ms;
			pMetronome = main_line;
			parent.SetBands(1,3);

		}

		public Context getContext() {
			return me;
		}

		@Override
		public void Draw() {
			SetColor(textColor);
			SetFontTab(spDensity*24,0);
			Position.x = -1;
			Position.y = 0;
			DrawText(pMetronome.GetTitle(),Position);

			Position.x = -1;
			// The summary line sits 6 scaled pixels below the title; item rows use 3.
			Position.y = Position.y + spDensity*6;
			SetFontTab(spDensity*18,0);
			DrawText(ms_parent.metronome.GetTypeAndLength(),Position);

			// If data is modifiable, then show the buttons
			if (ms_parent.metronome.IsModifiable() ) {

				// The larger font draws the minus and plus controls at the two ends of the row.
				SetFontTab(spDensity*48,0);
				Position.x = 0;
				Position.y = -1;
				DrawText(" -",Position);
				Position.x = -2;
				Position.y = -1;
				DrawText("+ ",Position);
				SetFontTab(spDensity*24,0);
			}
		}

		@Override
		public boolean PaHm(BaseView view, int where) {
			// A where of 1 calls Modify(-1) and -1 calls Modify(+1); any other value changes
			// nothing but still redraws and consumes the touch.
			switch (where) {
				case 1:
					ms_parent.metronome.Modify(-1);
					break;
				case -1:
					ms_parent.metronome.Modify(+1);
					break;
			}
			invalidate();
			return true;
		}

		@Override
		public boolean PaALLa(BaseView view, int where) {
			// Only a collapsed card reacts; returning false leaves the touch unconsumed. Only
			// where 1 expands the card.
			if (ms_parent.isExpanded) return false;
			switch (where) {
				case 1 :
					CollapseAllMetro();
					ms_parent.SetExpanded(true);
					break;
			}
			return true;
		}

		@Override
		public boolean PaLHa(BaseView view, int where) {
			// The left and right handlers edit only while the card is expanded, and they consume
			// the touch only for where 1.
			if (!ms_parent.isExpanded) return false;
			switch (where) {
				case 1:
					ms_parent.metronome.Modify(-1);
					invalidate();
					return true;
				default:
					return false;
			}
		}

		@Override
		public boolean PaRHa(BaseView view, int where) {
			if (!ms_parent.isExpanded) return false;
			switch (where) {
				case 1:
					ms_parent.metronome.Modify(+1);
					invalidate();
					return true;
				default:
					return false;
			}
		}
	}


	/**
	 * Draws one item row and turns touches on it into edits of that item.
	 */
	private class MetroLineDraw extends BaseDrawViewAction {

		MetronomeJsonLine line;

		MetroLineDraw(MetronomeSingle.MetronomeLine view, MetronomeJsonLine pMetronomeLine) {
			super(view);
			line = pMetronomeLine;
			parent.SetBands(1,3);
		}

		public Context getContext() {
			return me;
		}

		/**
		 * Repaints the row and then the card's title through pMetro; the cast relies on parent
		 * being the MetronomeLine given to the constructor.
		 */
		void ModifyInvalidate(int delta) {
			line.Modify(delta);
			invalidate();
			MetronomeSingle.MetronomeLine ml = (MetronomeSingle.MetronomeLine) parent;
			ml.pMetro.invalidate();
		}


		@Override
		public void Draw() {
			SetColor(textColor);
			SetFontTab(spDensity*24,0);
			Position.x = -1;
			Position.y = 0;
			DrawText(line.GetName(),Position);

			Position.x = -1;
			Position.y = Position.y + spDensity*3;
			SetFontTab(spDensity*18,0);
			DrawText(line.GetTypeAndLength(),Position);

			// If data is modifiable, then show the buttons
			if (line.IsModifiable()) {
				SetFontTab(spDensity * 48, 0);
				Position.x = 0;
				Position.y = -1;
				DrawText(" -", Position);
				Position.x = -2;
				Position.y = -1;
				DrawText("+ ", Position);
				SetFontTab(spDensity * 24, 0);
			}

		}

		@Override
		public boolean PaHm(BaseView view, int where) {
			switch (where) {
				case 1:
					ModifyInvalidate(-1);
					break;
				case -1:
					ModifyInvalidate(+1);
					break;
			}
			return true;
		}

		@Override
		public boolean PaLHa(BaseView view, int where) {
			// Unlike the title, this handler acts whether or not the card is expanded, and it
			// consumes the touch for every where.
			switch (where) {
				case 1:
					ModifyInvalidate(-1);
					break;
			}
			return true;
		}

		@Override
		public boolean PaRHa(BaseView view, int where) {
			// Only where 1 edits and consumes the touch; other values return false.
			switch (where) {
				case 1:
					ModifyInvalidate(+1);
					break;
				default:
					return false;
			}
			return true;
		}




	}

}
