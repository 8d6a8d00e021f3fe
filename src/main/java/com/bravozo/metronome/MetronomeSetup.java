/*
 * Lets the user browse and edit the metronomes and fragments kept in the shared metroJson store,
 * drawing the chosen member's settings as rows on a custom BaseView. Four fields are the shared
 * state: groupName, memberName, lineSelected and maxSelected. After any change the code calls
 * GetLines, which recounts the rows and clamps the selection, and then SetMetItem, which binds
 * metItem to the selected row and redraws. Horizontal swipes move to a neighbouring member,
 * vertical swipes on the left or middle move the selected row, and vertical swipes on the right
 * change its value through metItem. The drawer menu opens dialogs to add, rename or delete members
 * and items, or to reset the store, which is written to file when the activity is destroyed.
 */
package com.bravozo.metronome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.bravozo.Dialogs.LineDialog;
import com.bravozo.Edit.ResultInterface;
import com.bravozo.FitClock.ClockApplication;
import com.bravozo.FitClock.R;
import com.bravozo.extended_view.BaseDrawViewAction;
import com.bravozo.extended_view.BaseView;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetronomeSetup extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Reference to the activity itself, used by the anonymous listeners and by
     * MyDrawAction.getContext.
     */
    MetronomeSetup me;
    public BaseView vbCenter;
    /**
     * Index of the highlighted row, counted in drawing order by ColorDrawText; CheckLineSelected
     * keeps it within 0..maxSelected-1, or at 0 when there are no rows.
     */
    private int lineSelected = 0;
    /**
     * Row count of the current member, recomputed by GetLines after every change that can add or
     * remove rows.
     */
    private int maxSelected = 0;
    /**
     * Row counter for the current frame; it is reset by each Draw and advanced once per row drawn,
     * so it can be compared with lineSelected.
     */
    private int currentLine;
    String groupName = "Metronomes";    //Metronomes or Fragments
    String memberName = "";             //Name of metronome or fragment
    String sType;                       //Metronome or Fragment, used in dialog titles
    MetronomeItem metItem;              //values of the selected item
    /**
     * A single drawing position shared by all draw methods and changed in place as rows are laid
     * out.
     */
    PointF Pos;
    String sAction;

    public Toolbar toolbar;
    DrawerLayout base;
    NavigationView navigationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        metItem = new MetronomeItem();
        setContentView(R.layout.metro_setup);
        Pos = new PointF();
        vbCenter = findViewById(R.id.vbCenter);
        vbCenter.setBackgroundColor(ClockApplication.clockApplication.confJson.GetValue("Analog","BackGround", 0xff808080));
        vbCenter.paint.setColor(ClockApplication.clockApplication.confJson.GetValue("Analog","Digits", 0xffa0a0a0));
        vbCenter.SetSensitivityX(10);
        vbCenter.SetSensitivityY(30);
        // The instance is not kept in a field; it gets vbCenter as its parent view.
        new MyDrawAction(vbCenter);

        // Toolbar (подстановка на место ActionBar)
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Metronomes Setup");

        // Navigation
        base = findViewById(R.id.baseId);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, base, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        base.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.setItemIconTintList(null);

        findViewById(R.id.llMetronomes).setOnClickListener(switchElement);
        findViewById(R.id.llFragments).setOnClickListener(switchElement);
        // The order matters: SetTitleButtons picks sType, the menu and the first memberName;
        // SetMetItem binds metItem; GetLines then sets maxSelected and clamps lineSelected.
        SetTitleButtons();
        SetMetItem();
        GetLines();
    }

    public void onDestroy() {
        super.onDestroy();
        // Writes the shared store to file once the screen goes away, including every edit made
        // here.
        ClockApplication.clockApplication.metroJson.ToFile();
    }

    /**
     * Highlights the active tab with half-transparent white and makes the other tab clear. The
     * menu is cleared first so that inflating does not stack the two menus. If groupName matches
     * neither tab, the menu stays empty and sType keeps its old value.
     */
    private void SetTitleButtons() {
        navigationView.getMenu().clear();
        switch (groupName) {
            case "Metronomes":
                findViewById(R.id.llMetronomes).setBackgroundColor(0x80ffffff);
                findViewById(R.id.llFragments).setBackgroundColor(0x00ffffff);
                sType = "Metronome";
                navigationView.inflateMenu(R.menu.metronome_menu);
                break;
            case "Fragments":
                findViewById(R.id.llMetronomes).setBackgroundColor(0x00ffffff);
                findViewById(R.id.llFragments).setBackgroundColor(0x80ffffff);
                sType = "Fragment";
                navigationView.inflateMenu(R.menu.fragment_menu);
                break;
        }
        // An empty current name with offset 0 picks the starting member of the group, the same
        // call the reset uses.
        memberName=ClockApplication.clockApplication.metroJson.GetMetName(groupName,"", 0);
    }

    // Модификация для Metronome после смены элемента или имени метронома, а также после модификации items.
    void SetMetItem(){
        switch (groupName) {
            case "Metronomes":
                // lineSelected is passed along so metItem can work out which item or parameter the
                // highlighted row stands for.
                metItem.SetMetronome(ClockApplication.clockApplication.metroJson.GetMetronome(memberName), lineSelected);
                break;
            case "Fragments":
                metItem.SetFragment(ClockApplication.clockApplication.metroJson.GetFragment(memberName), lineSelected);
                break;
            default:
                metItem.SetNull();
        }
        vbCenter.invalidate();
    }

    // Длина описания метронома - количество линий для PlayType Main
    int PlaySize(JSONObject job){
        // Counts the header rows that DrawMetronomes draws before the items, for example "Repeat"
        // gives 4: the Play row, the Repeat data row, Start and End. Any other or missing Play
        // value gives 0.
        switch (job.optString("Play")){
            case "Repeat":
            case "Duration":        return 4;  //Play и Data, Start и End sounds
            case "Once":
            case "Forever":         return 3;  //Play, Start и End sounds
        }
        return 0;
    }

    //Макс значение lineSelected для заданного метронома или фрагмента
    void GetLines(){
        // Counts the header rows from PlaySize plus the rows of each item from
        // MetronomeItem.TypeSize; a fragment counts two rows per entry. Example: a metronome with
        // Play "Once" and two items of sizes 2 and 1 gives 3+2+1 = 6, so rows 0..5.
        int l=0;
        switch (groupName){
            case "Metronomes":
                JSONObject joMain = ClockApplication.clockApplication.metroJson.GetMetronome(memberName);
                // No member is left after the last one is deleted, and then there are no rows.
                if (joMain == null) break;
                int i = PlaySize(joMain);
                JSONArray jaItems = joMain.optJSONArray("Items");
                for (int j=0; jaItems != null && j<jaItems.length(); j++)
                    i += MetronomeItem.TypeSize(jaItems.optJSONObject(j));
                l=i;
                break;
            case "Fragments":
                JSONArray jaFragment = ClockApplication.clockApplication.metroJson.GetFragment(memberName);
                if (jaFragment != null) l=jaFragment.length()*2;
                break;
        }
        maxSelected = l;
        CheckLineSelected();
    }

    /**
     * Example: with maxSelected 6 and lineSelected 7 the selection becomes 5. With maxSelected 0
     * it first becomes -1, and the second test lifts it back to 0.
     */
    private void CheckLineSelected(){
        if (lineSelected >= maxSelected)
            lineSelected = maxSelected-1;
        if (lineSelected<0) lineSelected = 0;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The add and edit ids of both menus share a branch because only one group's menu is
        // inflated at a time. The drawer is closed after every choice.
        switch (item.getItemId()) {
            case R.id.swAddMetronome:
            case R.id.swAddFragment:
                sAction = "Add";
                AddMain();
                break;
            case R.id.swEditMetronome:
            case R.id.swEditFragment:
                sAction = "Edit";
                EditMain();
                break;
            case R.id.swAddItem:
                AddItem();
                break;
            case R.id.swEditItem:
                EditItem();
                break;
            case R.id.swDefault:
                SetDefault();
                break;
        }
        base.closeDrawer(GravityCompat.START);
        return true;
    }

    private void AddMain() {
        // Delete is hidden here, so only the rename dialog offers the delete result that
        // myMetronomeRI handles as code 3.
        LineDialog ld = new LineDialog(this, "Add "+sType, "Name of "+sType, new myMetronomeRI("Add"));
        ld.SetVisibility("Delete", View.GONE);
        ld.show();
    }

    private void EditMain() {
        LineDialog ld = new LineDialog(this, "Modify name of "+sType, "Name of "+sType, new myMetronomeRI("Edit"));
        ld.SetText(memberName);
        ld.show();
    }

    private void AddItem() {
        switch (groupName){
            case "Fragments":
                // Fragment entries have no title, so a plain confirmation is enough; confAddDel
                // then adds an entry with an empty title at metItem.iItemSelected.
                AlertDialog.Builder adb = new AlertDialog.Builder(me);
                adb.setTitle("Please, press Add to add item, or Cancel to return");
                adb.setNegativeButton("Cancel",null);
                adb.setPositiveButton("Add", confAddDel);
                adb.show();
                break;
            case "Metronomes":
                LineDialog ld = new LineDialog(this, "Add item", "Title for item", new myItemRI("Add"));
                ld.SetVisibility("Delete", View.GONE);
                ld.show();
                break;
        }
    }

    private void EditItem() {
        switch (groupName) {
            case "Fragments":
                AlertDialog.Builder adb = new AlertDialog.Builder(me);
                adb.setTitle("Please, press Delete to delete item, or Cancel to return");
                adb.setNegativeButton("Cancel",null);
                adb.setNeutralButton("Delete", confAddDel);
                adb.show();
                break;
            case "Metronomes":
                // A value of -1 means the highlighted row belongs to no item, so there is no title
                // to rename.
                if (metItem.iItemSelected == -1){
                    Toast.makeText(this, "Please select Item", Toast.LENGTH_SHORT).show();
                    return;
                }
                LineDialog ld = new LineDialog(this, "Modify name of item", "Title for item", new myItemRI("Edit"));
                ld.SetText(metItem.GetTitle());
                ld.show();
                break;
        }
    }

    private void SetDefault() {
        AlertDialog.Builder builder = new AlertDialog.Builder(me);
        builder.setTitle("Please, press YES to reset metronomes, or Cancel to return");
        builder.setNegativeButton("Cancel",null);
        builder.setPositiveButton("YES", confListener);
        builder.show();
    }

    /**
     * Handles the reset confirmation. CreateRoot rebuilds the store, and then the first member is
     * chosen again. The neutral and negative buttons do nothing.
     */
    DialogInterface.OnClickListener confListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    ClockApplication.clockApplication.metroJson.CreateRoot();
                    //Показать первый item после Reset (или пустое значение)
                    memberName=ClockApplication.clockApplication.metroJson.GetMetName(groupName,"", 0);
                    // GetLines runs before SetMetItem so that metItem is bound to a row index that
                    // exists in the rebuilt data.
                    GetLines();
                    SetMetItem();
                    vbCenter.invalidate();
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    /**
     * Shared by the fragment Add dialog (positive) and Delete dialog (neutral). Their Cancel
     * buttons have a null listener, so only these two buttons reach it. Both paths then recount
     * rows and rebind.
     */
    DialogInterface.OnClickListener confAddDel = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    ClockApplication.clockApplication.metroJson.AddItem(groupName, memberName, metItem.iItemSelected, "");
                    break;
                case DialogInterface.BUTTON_NEUTRAL:
                    ClockApplication.clockApplication.metroJson.DeleteItem(groupName, memberName, metItem.iItemSelected);
                    break;
            }
            GetLines();
            SetMetItem();     // the selected row now belongs to the new item list
            vbCenter.invalidate();
        }
    };

    /**
     * Handles the result of a member-name dialog; selAct, fixed when the dialog is built, decides
     * between adding and renaming.
     */
    class myMetronomeRI implements ResultInterface{
        String selAct;
        myMetronomeRI(String s){
            selAct = s;
        }
        @Override
        public void result(Intent data) {
            // A missing result code falls back to 0, which matches no case, so only the refresh
            // below runs.
            int iRes = data.getIntExtra("resultI", 0);
            String sRes = data.getStringExtra("resultS");
            // LineDialog result: 1 - confirmed, 3 - delete
            switch (iRes){
                case 1:
                    if (selAct.equals("Add")) {
                        ClockApplication.clockApplication.metroJson.AddMember(groupName, sRes, sRes);
                        memberName = sRes;
                    }
                    if (selAct.equals("Edit")) {
                        ClockApplication.clockApplication.metroJson.RenameMember(groupName, memberName, sRes);
                        memberName = sRes;
                    }
                    break;
                case 3:
                    // The neighbour at offset 1 is looked up before the delete, while the current
                    // name still exists, so that the view can move on to it. If no member is left,
                    // GetLines handles the null lookup.
                    String name = ClockApplication.clockApplication.metroJson.GetMetName(groupName, memberName, 1);
                    ClockApplication.clockApplication.metroJson.DeleteMember(groupName, memberName);
                    memberName=name;
                    SetMetItem();
                    break;
            }
            // Recounting before rebinding keeps lineSelected inside the new row range before
            // metItem reads it.
            GetLines();
            SetMetItem();     // the selection follows the added or renamed member
            vbCenter.invalidate();
        }
    }

    /**
     * Handles the result of an item-title dialog for metronomes. Add inserts a new item at the
     * selected item index, Edit changes the title through metItem, and result code 3 deletes the
     * selected item.
     */
    class myItemRI implements ResultInterface{
        String selAct;
        myItemRI(String s){
            selAct = s;
        }
        @Override
        public void result(Intent data) {
            int iRes = data.getIntExtra("resultI", 0);
            String sRes = data.getStringExtra("resultS");
            // LineDialog result: 1 - confirmed, 3 - delete
            switch (iRes){
                case 1:
                    if (selAct.equals("Add")) {
                        ClockApplication.clockApplication.metroJson.AddItem(groupName, memberName, metItem.iItemSelected, sRes);
                    }
                    if (selAct.equals("Edit")) {
                        metItem.SetTitle(sRes);
                    }
                    break;
                case 3:
                    ClockApplication.clockApplication.metroJson.DeleteItem(groupName, memberName, metItem.iItemSelected);
                    break;
            }
            GetLines();
            SetMetItem();     // the selected row now belongs to the new item list
            vbCenter.invalidate();
        }
    }

    /**
     * Tab switch: the selection goes back to row 0 before the menu, member and rows are rebuilt.
     * The default branch puts the view id into sType and clears groupName, so SetMetItem calls
     * SetNull and the hint shows "Unknown".
     */
    View.OnClickListener switchElement = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch(view.getId()) {
                case R.id.llMetronomes: groupName = "Metronomes"; break;
                case R.id.llFragments:  groupName = "Fragments"; break;
                default: sType = "Unknown: "+view.getId(); groupName="";
            }
            lineSelected=0;
            SetTitleButtons();
            GetLines();
            SetMetItem();
        }
    };

    /**
     * Draws the screen on vbCenter and turns its swipe callbacks into changes of member, row or
     * value.
     */
    class MyDrawAction extends BaseDrawViewAction {
        MyDrawAction(BaseView parent){
            super(parent);
        }

        public Context getContext(){
            return me;
        }

        @Override
        public void SetStatus(boolean run) {
        }

        @Override
        public void invalidate() {
            vbCenter.invalidate();
        }

        @Override
        public void Draw(){
            // DrawMetronomes and DrawFragments each return early unless their group is active, so
            // only one of them draws rows.
            DrawMainItems();
            DrawMetronomes();
            DrawFragments();
            DrawNavigation();
        }

        // Имена предыдущего, текущего и следующего элемента
        void DrawMainItems(){
            SetFontTab(parent.height/32,(float) 5.5);
            int color =ClockApplication.clockApplication.confJson.GetValue("Analog","Digits", 0xff000000);
            parent.paint.setColor(color);


            for(int i = -1; i<=1; i++){
                // Offset 0 is the current member and gets the Selected colour. The neighbours at
                // -1 and +1 use the Digits colour, and i+2 passes 1, 2 and 3 as the last DrawText
                // argument.
                if(i==0) SetColor(ClockApplication.clockApplication.confJson.GetValue("Analog","Selected", 0xffff0000));
                else SetColor(ClockApplication.clockApplication.confJson.GetValue("Analog","Digits", 0xff000000));
                Pos.set(-1, parent.height*2/40);
                DrawText(ClockApplication.clockApplication.metroJson.GetMetName(groupName,memberName, i), Pos, 0, i+2);
            }
        }

        // Группа метрономов
        private void DrawMetronomes(){
            // The counter is reset before the early return, so row numbering starts again on every
            // frame.
            currentLine = 0;
            if (!groupName.equals("Metronomes")) return;
            JSONObject current = ClockApplication.clockApplication.metroJson.GetMetronome(memberName);
            if (current==null) return;
            Pos.y = parent.height*6/40;
            Pos.x = parent.width/6;
            DrawPlayType(current, "Main");
            // "-1" is what MySounds.GetName receives when no start or end sound is stored.
            ColorDrawText("\tStart\t"+MySounds.GetName(current.optString("StartSound", "-1")));
            ColorDrawText("\tEnd\t"+MySounds.GetName(current.optString("EndSound", "-1")));
            // An extra gap separates the metronome header rows from its items; it adds no row to
            // the count.
            Pos.y += parent.height/40;
            JSONArray jaItems = current.optJSONArray("Items");
            for (int i=0; jaItems != null && i<jaItems.length(); i++){
                DrawItem(jaItems.optJSONObject(i), i);
            }
        }

        /**
         * Every row that can be selected must be drawn through here, because the order of these
         * calls is what maps row numbers to lineSelected. The rows drawn must match the counts
         * from PlaySize and TypeSize.
         */
        void ColorDrawText(String vl){
            if(currentLine == lineSelected)
                SetColor(ClockApplication.clockApplication.confJson.GetValue("Analog","Selected", 0xffff0000));
            else SetColor(ClockApplication.clockApplication.confJson.GetValue("Analog","Digits", 0xff000000));
            DrawText(vl, Pos);
            currentLine++;
        }

        // String PlayType("Main" or "")
        private void DrawPlayType(JSONObject parent, String PlayType) {
            // The parameter named parent hides the view field of the same name inside this method.
            // Repeat and Duration add one Data row after the Play row; Once and Forever add none.
            String play = parent.optString("Play","");
            ColorDrawText(PlayType+"\tPlay:\t"+play);
            switch (play){
                case "Once":
                case "Forever": break;
                case "Repeat":
                    ColorDrawText("\tRepeat:\t"+parent.optString("Data"));
                    break;
                case "Duration":
                    ColorDrawText("\tDuration:\t"+parent.optString("Data")+" sec.");
                    break;
            }
        }

        //Здесь все детали параметров элемента
        private void DrawItem(JSONObject current, int i) {
            // The local sType hides the activity field of the same name. A non-empty Title
            // replaces the numbered label, for example an item at i=0 with no title reads "Item:
            // 1".
            String sType=current.optString("Type","");
            String name=("Item: "+(i+1));
            Pos.x = parent.width/6;
            String title=current.optString("Title", "");
            if (title.length()>0) name = title + ": ";
            ColorDrawText(name+"\tType:\t"+sType);
            switch (sType){
                case "Fragment":
                    ColorDrawText("\tName:\t"+current.optString("Name",""));

                    DrawPlayType(current, "");
                    break;
                case "Line":
                    ColorDrawText("\tLength:\t"+current.optString("Data","")+" sec.");
                    ColorDrawText("\tName:\t"+current.optString("Name",""));
                    break;
                case "Silence":
                    ColorDrawText("\tLength:\t"+current.optString("Data","")+" sec.");
                    break;
                case "Sound":
                    ColorDrawText("\tSound:\t"+MySounds.GetName(current.optString("Data","")));
                    break;
            }
        }

        //Группа фрагментов
        private void DrawFragments() {
            currentLine = 0;
            if (!groupName.equals("Fragments")) return;
            JSONArray current = ClockApplication.clockApplication.metroJson.GetFragment(memberName);
            if (current == null) return;
            // Fragment entries start at the same height as metronome headers because fragments
            // have no header rows.
            Pos.x = parent.width/6;
            Pos.y = parent.height*6/40;
            for (int i = 0; i < current.length(); i++) {
                DrawItem(current.optJSONObject(i), i);
            }
        }

        // Подсказки навигации
        void DrawNavigation(){
            // Gesture hints: the member selector above the rows, and side hints for selecting a
            // row and changing its value.
            SetFontTab(parent.height/40,(float) 6.0);
            parent.paint.setColor(0xff8888ff);
            Pos.set(-1, parent.height*4/40);
            switch (groupName){
                case "Metronomes":
                    DrawText("<=   Select Metronome   =>", Pos,0,0);
                    break;
                case "Fragments":
                    DrawText("<=   Select Fragment   =>", Pos,0,0);
                    break;
                default:
                    DrawText("Unknown", Pos,0,0);
                    break;
            };
            DrawTextVL("<=   Select parameter   =>", -3);
            DrawTextVR("<=   Modify Data   =>", -3);
        }

        // Выбор из списка элементов
        @Override
        public boolean PaTHm(BaseView parent, int x){
            // The swipe amount x is used as the offset from the current member in GetMetName, and
            // the selection starts again at the first row of the new member.
            lineSelected=0;
            memberName=ClockApplication.clockApplication.metroJson.GetMetName(groupName,memberName, x);
            GetLines();
            SetMetItem();
            return true;
        }

        // Change data of item or parameter
        @Override
        public boolean PaRVm(BaseView parent, int vertical){
            // Changing a value can change the row count, for example switching Play between Once
            // and Repeat, so maxSelected is recomputed before redrawing.
            metItem.Change(vertical);
            GetLines();
            invalidate();
            return true;
        }

        // Выбор параметра
        @Override
        public boolean PaLVm(BaseView parent, int vertical){
            // Subtracting the amount makes a positive vertical value move the highlight up; the
            // result is clamped before metItem is rebound.
            lineSelected -= vertical;
            CheckLineSelected();
            SetMetItem();
            return true;
        }

        // Выбор параметра
        @Override
        public boolean PaMVm(BaseView parent, int vertical){
            // Works the same as PaLVm, so the middle area also moves the selection between rows.
            lineSelected -= vertical;
            CheckLineSelected();
            SetMetItem();
            return true;
        }
    }

}
