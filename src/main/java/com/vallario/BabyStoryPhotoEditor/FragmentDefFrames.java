/*
 * Shows one category's templates from the database in a grid and opens CreatePictureActivity for
 * the tapped template. onCreate reads the category from the fragment arguments. onCreateView then
 * loads the list, gives the adapter the free-template cell only for DEFAULT, and shows an
 * instruction panel when the list is empty. A tap stores the position and the thumbnail's
 * on-screen bounds in fields, which loadCurrentTemplate sends as intent extras. The
 * Remove_Watermark receiver and the purchase dialog reuse those stored values.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.ArrayList;

public class FragmentDefFrames extends Fragment implements OnDataChanged {
    private GridView gridView;
    private DefFramesAdapter framesAdapter;
    private Typeface ttf, headerTtf;
    private RelativeLayout inst_rel;
    /**
     * Index of the last tapped cell. It stays 0 until a tap, so the receiver or the purchase
     * dialog would open the first template before any tap.
     */
    private int currentSelectedPos = 0;
    /**
     * Screen bounds of the last tapped thumbnail, sent as the left, top, width and height extras.
     * Until the first tap they are 300 by 300 at 0,0.
     */
    private int left = 0, height = 300, width = 300, top = 0;
    /**
     * Stays empty when no arguments were supplied. Then neither FIRST nor DEFAULT matches, so no
     * receiver is registered and no placeholder cell is shown.
     */
    private String category = "";
    /**
     * The adapter uses this same list as its backing list, so removals through the adapter also
     * shrink it.
     */
    private ArrayList<TemplateInfo> templateList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // A bundle without the key yields DEFAULT.
            category = args.getString("category", "DEFAULT");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the FIRST category listens for Remove_Watermark. onDestroyView unregisters for
        // every category and relies on its catch when nothing was registered.
        if ("FIRST".equals(category)) {
            try {
                getActivity().registerReceiver(removewatermark_update, new IntentFilter("Remove_Watermark"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        ttf = Typeface.createFromAsset(getActivity().getAssets(),
                "Aileron-Thin.otf");
        headerTtf = Typeface.createFromAsset(getActivity().getAssets(),
                "font7.otf");

        View mView = inflater.inflate(R.layout.fragment_my_frame, container,
                false);
        // The handler is closed as soon as the list is read, and the returned list is used after
        // that.
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
        templateList = dbHandler.getTemplateList(category);
        dbHandler.close();
        inst_rel = mView.findViewById(R.id.inst_rel);

        if (templateList.size() == 0) {
            inst_rel.setVisibility(View.VISIBLE);
        } else {

            inst_rel.setVisibility(View.GONE);
        }
        gridView = mView.findViewById(R.id.gridview);
        // Only DEFAULT gets the free-template cell. Position 0 still maps to the first template in
        // the list, so a tap there sends index 0.
        framesAdapter = new DefFramesAdapter(getActivity(), templateList, "DEFAULT".equals(category));
        gridView.setAdapter(framesAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // Position and bounds go into fields rather than parameters, so
                // loadCurrentTemplate can also run later from the receiver or the purchase dialog
                // with the same values.
                currentSelectedPos = position;
                CustomSquareImageView thumbnail = view.findViewById(R.id.thumbnail_image);
                int[] screenLocation = new int[2];
                thumbnail.getLocationOnScreen(screenLocation);
                left = screenLocation[0];
                top = screenLocation[1];
                width = thumbnail.getWidth();
                height = thumbnail.getHeight();
                loadCurrentTemplate();

            }
        });


        return mView;
    }


    /**
     * Opens the editor on a category template, with loadUserFrame false. The template is
     * identified by categoryName plus its index in this grid, and the stored bounds are passed
     * along.
     */
    private void loadCurrentTemplate() {
        Intent intent = new Intent(getActivity(), CreatePictureActivity.class);
        intent.putExtra("left", left)
                .putExtra("top", top).putExtra("width", width)
                .putExtra("height", height)
                .putExtra("loadUserFrame", false)
                .putExtra("index", currentSelectedPos)
                .putExtra("openingAnim", true);
        intent.putExtra("categoryName", category);
        startActivity(intent);
    }

    /**
     * Builds a purchase prompt on the exitalert_dialog layout. Yes re-sets the grid's adapter and
     * opens the current template using the stored position and bounds. No only dismisses.
     */
    private void showPremiumPurchaseDialog() {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        dialog.setContentView(R.layout.exitalert_dialog);
        dialog.setCancelable(true);

        TextView header = dialog.findViewById(R.id.header_text);
        header.setTypeface(headerTtf);
        TextView msg = dialog.findViewById(R.id.msg);
        msg.setTypeface(ttf, Typeface.BOLD);
        TextView yes = dialog.findViewById(R.id.yes);
        yes.setTypeface(ttf, Typeface.BOLD);
        TextView no = dialog.findViewById(R.id.no);
        no.setTypeface(ttf, Typeface.BOLD);

        Resources res = getActivity().getResources();
        header.setText(res.getString(R.string.purchase_title));
        msg.setText(res.getString(R.string.purchase_msg));
        no.setText(res.getString(R.string.no1));
        yes.setText(res.getString(R.string.purchase));
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the same adapter again makes the grid rebuild its cells before the
                // editor opens.
                gridView.setAdapter(framesAdapter);
                loadCurrentTemplate();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Builds an open, delete or cancel dialog for a cell. Open reads fresh bounds from the given
     * view and sends loadUserFrame true without a categoryName extra.
     */
    private void showOptionsDialog(final int position, final View view) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.options_dialog);
        final TextView open = dialog.findViewById(R.id.open);
        open.setTypeface(ttf, Typeface.BOLD);

        open.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        CreatePictureActivity.class);
                CustomSquareImageView thumbnail = view.findViewById(R.id.thumbnail_image);
                int[] screenLocation = new int[2];
                thumbnail.getLocationOnScreen(screenLocation);

                intent.putExtra("left", screenLocation[0])
                        .putExtra("top", screenLocation[1])
                        .putExtra("width", thumbnail.getWidth())
                        .putExtra("height", thumbnail.getHeight())
                        .putExtra("loadUserFrame", true)
                        .putExtra("index", position).putExtra("openingAnim", true);

                startActivity(intent);
                dialog.dismiss();

            }
        });

        final TextView delete = dialog.findViewById(R.id.delete);
        delete.setTypeface(ttf, Typeface.BOLD);

        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is the grid index captured when the dialog opened. It indexes
                // templateList because the adapter removes from this same list, keeping the two
                // aligned.
                TemplateInfo info = templateList.get(position);
                DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
                // The database row is deleted first. The frame and thumbnail files are then deleted
                // if they are still there, and the item leaves the grid either way.
                boolean deleted = dbHandler.deleteTemplateInfo(info.getTEMPLATE_ID());
                dbHandler.close();
                if (deleted) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.deleted),
                            Toast.LENGTH_SHORT).show();
                    deleteFile(Uri.parse(info.getFRAME_URI()));
                    deleteFile(Uri.parse(info.getTHUMB_URI()));
                    // ArrayAdapter.remove also drops the item from templateList, so the size check
                    // below sees the new count. For example, deleting the only template brings the
                    // instruction panel back.
                    framesAdapter.remove(info);
                    framesAdapter
                            .notifyDataSetChanged();
                    if (templateList.size() == 0) {
                        inst_rel.setVisibility(View.VISIBLE);
                    } else {
                        inst_rel.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(
                                    R.string.del_error_toast),
                            Toast.LENGTH_SHORT).show();
                }
                dialog.dismiss();
            }
        });

        final TextView cancel = dialog.findViewById(R.id.cancel);
        cancel.setTypeface(ttf, Typeface.BOLD);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation_;
        dialog.show();

    }

    /**
     * Returns true only when the file existed and File.delete succeeded. The media scanner
     * broadcast goes out whenever the file existed, even if the delete failed, so the system media
     * index rescans that path.
     */
    private boolean deleteFile(Uri uri) {
        boolean deleted = false;
        File file = new File(uri.getPath());
        if (file.exists()) {
            deleted = file.delete();
            getActivity().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                            .fromFile(file)));
        }
        return deleted;
    }

    /**
     * Reopens the last selected template when a Remove_Watermark broadcast arrives. The adapter is
     * set again first so the grid redraws.
     */
    private BroadcastReceiver removewatermark_update = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            gridView.setAdapter(framesAdapter);
            loadCurrentTemplate();
        }
    };


    /**
     * Only logs; the grid is not reloaded here.
     */
    @Override
    public void updateAdapter() {
        Log.i("testing", "Frame Updated");

    }


    /**
     * Acts only while templateList is empty, and then the flag decides the panel. With any
     * templates in the list the call changes nothing.
     */
    @Override
    public void updateInstLay(boolean isAdapterempty) {
        if (templateList.size() == 0) {
            Log.i("testing", "Frame  LAy Updated");
            if (isAdapterempty)
                inst_rel.setVisibility(View.VISIBLE);
            else
                inst_rel.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // which happens for categories other than FIRST. The catch prints it and teardown
        // continues.
        try {
            getActivity().unregisterReceiver(removewatermark_update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
