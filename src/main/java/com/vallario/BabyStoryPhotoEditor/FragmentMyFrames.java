/*
 * Lists the user's own templates (category USER) in a grid, opening CreatePictureActivity on tap
 * and an open/delete/cancel dialog on long press. The list is read from the database in
 * onCreateView and again in updateAdapter, which onResume calls while
 * CreatePictureActivity.isFrameUpdated is set. An instruction panel follows the count: both
 * instruction lines when there are none, the options hint for one or two, and hidden from three
 * up. Deleting removes the template row, its thumbnail file, and the image files and image rows of
 * its shape components, then refreshes the grid and panel.
 */
package com.vallario.BabyStoryPhotoEditor;

import android.app.Dialog;
import android.content.Intent;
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

public class FragmentMyFrames extends Fragment implements OnDataChanged {
    private Typeface ttf;
    private GridView gridView;
    private FramesAdapter framesAdapter;
    private RelativeLayout inst_rel;
    private TextView create_instr;
    /**
     * Backing list of the current adapter. updateAdapter replaces both together, so grid positions
     * always index this list.
     */
    private ArrayList<TemplateInfo> templateList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ttf = Typeface.createFromAsset(getActivity().getAssets(),
                "Daiichi.ttf");
        View mView = inflater.inflate(R.layout.fragment_my_frame, container,
                false);
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
        templateList = dbHandler.getTemplateList("USER");
        dbHandler.close();
        inst_rel = mView.findViewById(R.id.inst_rel);
        create_instr = mView.findViewById(R.id.create_instr);
        // With 2 templates the options hint shows, and with 3 the panel hides. The same three-way
        // choice repeats after a delete and in updateAdapter.
        if (templateList.size() == 0) {
            inst_rel.setVisibility(View.VISIBLE);
            String txt = getResources().getString(R.string.instruction_for_frames)
                    + "\n"
                    + getResources().getString(R.string.instruction_for_frames1);

            create_instr.setText(txt);
        } else if (templateList.size() <= 2) {
            inst_rel.setVisibility(View.VISIBLE);

            String txt = getResources().getString(R.string.instruction_for_options);

            create_instr.setText(txt);

        } else {
            inst_rel.setVisibility(View.GONE);
        }
        gridView = mView.findViewById(R.id.gridview);
        framesAdapter = new FramesAdapter(getActivity(), templateList);
        gridView.setAdapter(framesAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position,
                                    long id) {
                // Sends the tapped thumbnail's on-screen bounds and the grid position as index,
                // with loadUserFrame true and categoryName USER.
                Intent intent = new Intent(getActivity(), CreatePictureActivity.class);
                CustomSquareImageView thumbnail = view.findViewById(R.id.thumbnail_image);
                int[] screenLocation = new int[2];
                thumbnail.getLocationOnScreen(screenLocation);
                int left = screenLocation[0];
                int top = screenLocation[1];
                int width = thumbnail.getWidth();
                int height = thumbnail.getHeight();
                intent.putExtra("left", left).putExtra("top", top).putExtra("width", width).putExtra("height", height).putExtra("loadUserFrame", true).putExtra("index", position).putExtra("openingAnim", true);
                intent.putExtra("categoryName", "USER");
                startActivity(intent);

            }
        });

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {


            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                showOptionsDialog(position, view);
                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the editor.
                return true;
            }
        });

        create_instr.setTypeface(ttf, Typeface.BOLD);

        return mView;
    }


    /**
     * Open reads the long-pressed cell's current bounds and opens the editor with loadUserFrame
     * true. Unlike a tap, it sends no categoryName extra.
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
                int left = screenLocation[0];
                int top = screenLocation[1];
                int width = thumbnail.getWidth();
                int height = thumbnail.getHeight();
                intent.putExtra("left", left).putExtra("top", top).putExtra("width", width).putExtra("height", height).putExtra("loadUserFrame", true).putExtra("index", position).putExtra("openingAnim", true);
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
                // templateList because the adapter shares that list.
                TemplateInfo info = templateList.get(position);
                DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
                // The SHAPE components are read before the template row is deleted, so their ids
                // are on hand for the image cleanup below.
                ArrayList<ComponentInfo> comp = dbHandler.getComponentInfoList(info.getTEMPLATE_ID(), "SHAPE");
                boolean deleted = dbHandler.deleteTemplateInfo(info.getTEMPLATE_ID());

                if (deleted) {
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.deleted),
                            Toast.LENGTH_SHORT).show();
                    // The thumbnail file is deleted if it is still there. The row is already gone, so
                    // the images and the grid item are cleaned up either way.
                    deleteFile(Uri.parse(info.getTHUMB_URI()));
                    // Each shape's IMAGE components are looked up by the shape's COMP_ID. Only the
                    // first one is handled: its file, from RES_ID parsed as a URI, is deleted, and
                    // deleteComponentImageInfo is called with its TEMPLATE_ID. A failure on one
                    // shape is printed and the loop moves on to the next.
                    for (int i = 0; i < comp.size(); i++) {
                        try {
                            ArrayList<ComponentInfo> arrComp = dbHandler.getComponentInfoList(comp.get(i).getCOMP_ID(), "IMAGE");
                            if (arrComp.size() > 0) {
                                deleteFile(Uri.parse(arrComp.get(0).getRES_ID()));
                                dbHandler.deleteComponentImageInfo(arrComp.get(0).getTEMPLATE_ID());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // remove also shrinks templateList, so the counts below reflect the delete.
                    // For example, going from 3 to 2 templates brings the options hint back.
                    framesAdapter.remove(info);
                    framesAdapter
                            .notifyDataSetChanged();
                    if (templateList.size() == 0) {
                        inst_rel.setVisibility(View.VISIBLE);
                        String txt = getResources().getString(R.string.instruction_for_frames)
                                + "\n"
                                + getResources().getString(R.string.instruction_for_frames1);

                        create_instr.setText(txt);
                    } else if (templateList.size() <= 2) {
                        inst_rel.setVisibility(View.VISIBLE);

                        String txt = getResources().getString(R.string.instruction_for_options);

                        create_instr.setText(txt);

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
                // The handler is closed only after every database call in this click, including
                // those in the loop, on both the success and the failure path.
                dbHandler.close();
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
     * Returns true only when the file existed and File.delete succeeded. The scan broadcast is
     * sent whenever the file existed, even if the delete failed.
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


    @Override
    public void onResume() {
        super.onResume();
        // The static flag is read here but not reset, so as long as it stays true, every resume
        // reloads the list.
        if (CreatePictureActivity.isFrameUpdated) {
            updateAdapter();
        }

    }


    /**
     * Re-reads the USER templates, recomputes the instruction panel and installs a new adapter
     * over the new list, replacing both the adapter and templateList fields.
     */
    @Override
    public void updateAdapter() {
        DatabaseHandler dbHandler = DatabaseHandler.getDbHandler(getActivity());
        templateList = dbHandler.getTemplateList("USER");
        dbHandler.close();
        if (templateList.size() == 0) {
            inst_rel.setVisibility(View.VISIBLE);
            String txt = getResources().getString(R.string.instruction_for_frames)
                    + "\n"
                    + getResources().getString(R.string.instruction_for_frames1);

            create_instr.setText(txt);
        } else if (templateList.size() <= 2) {
            inst_rel.setVisibility(View.VISIBLE);

            String txt = getResources().getString(R.string.instruction_for_options);

            create_instr.setText(txt);

        } else {
            inst_rel.setVisibility(View.GONE);
        }
        framesAdapter = new FramesAdapter(getActivity(), templateList);
        gridView.setAdapter(framesAdapter);
        Log.i("testing", "Frame Updated");
    }


    /**
     * Changes the panel only while templateList is empty. With any templates in the list the call
     * does nothing.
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
}
