/*
 * Lets the user build or edit a photo card of one to nine images with a title, a description and a
 * baby-age label, then saves it through AlbumNetwork. initViews reads a card or a tag task from
 * the launching intent and picks one of three modes: editing a fetched card, creating a card for a
 * tag task with a locked title, or creating a plain card. Images reach selectedImages from the
 * picker or the preview screen, showPhotos draws them in a grid that matches their count, and
 * after each change the whole list is uploaded again so that uploadedUrls holds remote URLs.
 * saveCard validates the form, fills the album object and calls update or create, and
 * albumCallback caches the result before closing or moving on to the detail screen.
 */
package com.galvizo.babygrowth.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvizo.babygrowth.R;
import com.galvizo.babygrowth.app.AppHelper;
import com.galvizo.babygrowth.base.BaseActivity;
import com.galvizo.babygrowth.callback.SelectionListener;
import com.galvizo.babygrowth.db.AlbumCache;
import com.galvizo.babygrowth.db.AlbumPhotoDao;
import com.galvizo.babygrowth.db.TagsDao;
import com.galvizo.babygrowth.network.api.AlbumNetwork;
import com.galvizo.babygrowth.network.basenetwork.ResultSubscriber;
import com.galvizo.babygrowth.network.responsebean.Album;
import com.galvizo.babygrowth.network.responsebean.AlbumListResponse;
import com.galvizo.babygrowth.network.responsebean.AlbumResponse;
import com.galvizo.babygrowth.network.responsebean.TagsResponse;
import com.galvizo.babygrowth.utils.AgeText;
import com.galvizo.babygrowth.utils.AnalyticsUtils;
import com.galvizo.babygrowth.utils.DensityUtils;
import com.galvizo.babygrowth.utils.EventNames;
import com.galvizo.babygrowth.utils.LogUtils;
import com.galvizo.babygrowth.utils.LoginStore;
import com.galvizo.babygrowth.utils.MediaUtils;
import com.galvizo.babygrowth.utils.NetworkUtils;
import com.galvizo.babygrowth.utils.QiniuUploader;
import com.galvizo.babygrowth.utils.SpUtils;
import com.galvizo.babygrowth.utils.texttype.TextTypeHelper;
import com.galvizo.babygrowth.widget.CustomDialog;
import com.galvizo.babygrowth.widget.MyRotationView;
import com.galvizo.babygrowth.widget.TimePicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * isEditing and tagId are set in initViews and steer both the back button and which AlbumNetwork
 * call saveCard makes. album is non-null once initViews has run, because both create modes give it
 * a fresh empty object.
 */
public class EditCardActivity extends BaseActivity {

    private LinearLayout titleLayout;
    private EditText titleEdit;
    private EditText descEdit;
    private TextView timeText;

    private ImageView backButton;
    private ImageView saveButton;
    private FrameLayout contentLayout;
    private LinearLayout addLayout;
    private ImageView addButton;

    /**
     * The card's current photos in display order. showPhotos, loadCardImage, openPreview, the
     * uploader and saveCard all read this one list, so the positions passed to openPreview index
     * into it.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    /**
     * Upper bound on photos, matching the nine grid layouts in showPhotos. The picker limit is
     * this value minus the photos already chosen.
     */
    private int maxImages = 9;
    /**
     * Holds the most recent batch returned by the picker or the preview screen. In edit mode
     * saveCard builds its album list from it when it is non-empty.
     */
    private List<ImageItem> pickedImages = new ArrayList<>();

    /**
     * In edit mode this is the card passed in the intent, and its id and tag id are read from it.
     * In the create modes it is an empty object that saveCard fills before sending.
     */
    private AlbumListResponse album;
    private List<Album> albums = new ArrayList<>();

    // 相册单张做修改时所需
    private boolean isEditing = false;
    /**
     * Stays at the int default of 0 unless an existing card is being edited.
     */
    private int albumId;
    /**
     * 0 marks a card with no tag task. A non-zero value locks the title field in edit mode and is
     * sent with every save.
     */
    private int tagId = 0;
    // 标签任务所需
    private TagsResponse tagsResponse;
    /**
     * Remote URLs from the last finished upload, in the order the uploader returns them. An empty
     * list tells saveCard that no upload has completed, so it sends the local paths instead.
     */
    List<String> uploadedUrls = new ArrayList<>();

    @Override
    protected void initViews() {

        // The layout supplies its own back and save buttons, so the base header is hidden.
        setHeaderVisible(false);

        Intent intent = getIntent();
        if (intent != null) {
            // Either extra may be absent. When both the card and the tag task are null, the plain
            // create mode below is used.
            album = (AlbumListResponse) intent.getSerializableExtra(DetailCardActivity.cardInfoExtra);
            tagsResponse = (TagsResponse) intent.getSerializableExtra(DetailCardActivity.templetInfoExtra);
        }

        titleEdit = findViewById(R.id.edit_card_title);
        titleEdit.setOnClickListener(this);
        TextTypeHelper.applyTextType(titleEdit);
        descEdit = findViewById(R.id.edit_card_desc);
        descEdit.setOnClickListener(this);
        TextTypeHelper.applyTextType(descEdit);
        timeText = findViewById(R.id.edit_card_time);
        timeText.setOnClickListener(this);
        TextTypeHelper.applyTextType(timeText);
        backButton = findViewById(R.id.edit_card_back);
        backButton.setOnClickListener(this);
        saveButton = findViewById(R.id.edit_card_save);
        saveButton.setOnClickListener(this);
        contentLayout = findViewById(R.id.edit_card_content);

        // The intent's card does not carry its photo list, so the photos are fetched by id. Until
        // that response arrives selectedImages is empty and no grid is drawn.
        if (album != null) {

            albumId = album.getId();
            tagId = album.getTag_id();

            AlbumNetwork.getInstance().getAlbum(albumId, new ResultSubscriber() {
                public void onResponse(Response<AlbumResponse> response) {
                    if (response.isSuccessful()) {

                        // Each returned photo string becomes an ImageItem whose path is that
                        // string, appended in the order received, so preview positions follow that
                        // order.
                        for (int i = 0; i < response.body().getPhotos().size(); i++) {
                            ImageItem imageItem = new ImageItem();
                            imageItem.path = response.body().getPhotos().get(i);
                            selectedImages.add(imageItem);
                        }
                        // The fetched photos are drawn but not uploaded, so uploadedUrls stays
                        // empty until the user picks or previews. An unchanged edit therefore
                        // sends the fetched strings back as they came.
                        showPhotos(selectedImages);
                    } else {
                        handleError(response);
                    }
                }

                @Override
                public void onNext(Object o) {
                    // The subscriber hands over an untyped object; onNext casts it and routes it
                    // to onResponse, where the real handling lives.
                    onResponse((Response) o);
                }
            });

            // The add button is not looked up or wired in this mode. The preview result path finds
            // it and wires it itself when the user removes every photo.
            isEditing = true;
            titleEdit.setText(album.getTitle());
            // A card tied to a tag task keeps its title: the field is disabled and its background
            // cleared, so it reads as plain text.
            if (album.getTag_id() != 0) {
                // 如果是标签任务相册，标题内容逻辑如下：
                titleLayout = findViewById(R.id.edit_card_ll_title);
                titleLayout.setBackground(null);
                titleEdit.setEnabled(false);
            }
            descEdit.setText(album.getDescription());
            timeText.setText(album.getBaby_time());
        } else {
            if (tagsResponse != null) {

                // 标签任务修改处
                titleLayout = findViewById(R.id.edit_card_ll_title);
                titleLayout.setBackground(null);
                titleEdit.setText(tagsResponse.getTag_name());
                descEdit.setText(tagsResponse.getTag_description());
                // An empty baby time from the tag shows the placeholder label. saveCard rejects
                // that label, and onClick swaps it for a default before opening the picker.
                if (!TextUtils.isEmpty(tagsResponse.getBaby_time())) {
                    timeText.setText(tagsResponse.getBaby_time());
                } else {
                    timeText.setText("－设置故事时间－");
                }
                titleEdit.setEnabled(false);

                // 显示加号
                addLayout = findViewById(R.id.edit_card_add_ll);
                addLayout.setVisibility(View.VISIBLE);
                addButton = findViewById(R.id.edit_card_add);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsUtils.onEvent(EditCardActivity.this, EventNames.editCardPhoto);

                        ImagePicker imagePicker = ImagePicker.getInstance();
                        // The limit is what remains of maxImages; for example, with 3 photos
                        // already chosen the picker allows 6 more. Request code 100 is matched in
                        // onActivityResult.
                        imagePicker.setSelectLimit(maxImages - selectedImages.size());
                        Intent intent = new Intent(EditCardActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });

                // A new empty card for saveCard to fill. Its id stays unset, which the create call
                // never reads.
                album = new AlbumListResponse();

                // The tag's id is sent with the create call in saveCard. albumCallback separately
                // uses tagsResponse to mark the tag finished.
                tagId = tagsResponse.getTag_id();
                isEditing = false;

            } else {       // 普通逻辑

                // 显示加号
                addLayout = findViewById(R.id.edit_card_add_ll);
                addLayout.setVisibility(View.VISIBLE);
                addButton = findViewById(R.id.edit_card_add);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsUtils.onEvent(EditCardActivity.this, EventNames.editCardPhoto);
                        ImagePicker imagePicker = ImagePicker.getInstance();
                        imagePicker.setSelectLimit(maxImages - selectedImages.size());
                        Intent intent = new Intent(EditCardActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });

                album = new AlbumListResponse();

                // Plain cards always carry tag id 0.
                tagId = 0;
                isEditing = false;
            }
        }
        // Must run before any tap on the time label, because onClick calls timePicker.show without
        // a null check.
        initTimePicker();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_card;
    }

    /**
     * Rebuilds the photo grid from scratch, using its own layout for each count from 1 to 9. Tiles
     * are 232 dp for one photo, 136 dp for two to four and 90 dp for five to nine.
     */
    private void showPhotos(List<ImageItem> images) {
        // Clearing first stops repeated calls, after each pick or preview, from stacking grids on
        // top of each other.
        contentLayout.removeAllViews();

        switch (images.size()) {
            case 1:
                View oneView = AppHelper.inflate(this, R.layout.detail_card_one);
                MyRotationView oneRotationView = oneView.findViewById(R.id.one_content);
                // Each tile loads the image at its own index and, when tapped, opens the preview
                // at that same index; every case below follows this pattern.
                this.loadCardImage(oneRotationView, 232, 0);
                oneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                contentLayout.addView(oneView);
                break;
            case 2:
                View twoView = AppHelper.inflate(this, R.layout.detail_card_two);
                MyRotationView twoOneRotationView = twoView.findViewById(R.id.detail_card_two_one);
                this.loadCardImage(twoOneRotationView, 136, 0);
                twoOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView twoTwoRotationView = twoView.findViewById(R.id.detail_card_two_two);
                this.loadCardImage(twoTwoRotationView, 136, 1);
                twoTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                contentLayout.addView(twoView);
                break;
            case 3:
                View threeView = AppHelper.inflate(this, R.layout.detail_card_three);
                MyRotationView threeOneRotationView = threeView.findViewById(R.id.detail_card_three_one);
                this.loadCardImage(threeOneRotationView, 136, 0);
                threeOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView threeTwoRotationView = threeView.findViewById(R.id.detail_card_three_two);
                this.loadCardImage(threeTwoRotationView, 136, 1);
                threeTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView threeThreeRotationView = threeView.findViewById(R.id.detail_card_three_three);
                this.loadCardImage(threeThreeRotationView, 136, 2);
                threeThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                contentLayout.addView(threeView);
                break;
            case 4:
                View fourView = AppHelper.inflate(this, R.layout.detail_card_four);
                MyRotationView fourOneRotationView = fourView.findViewById(R.id.detail_card_four_one);
                this.loadCardImage(fourOneRotationView, 136, 0);
                fourOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView fourTwoRotationView = fourView.findViewById(R.id.detail_card_four_two);
                this.loadCardImage(fourTwoRotationView, 136, 1);
                fourTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView fourThreeRotationView = fourView.findViewById(R.id.detail_card_four_three);
                this.loadCardImage(fourThreeRotationView, 136, 2);
                fourThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView fourFourRotationView = fourView.findViewById(R.id.detail_card_four_four);
                this.loadCardImage(fourFourRotationView, 136, 3);
                fourFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                contentLayout.addView(fourView);
                break;
            case 5:
                View fiveView = AppHelper.inflate(this, R.layout.detail_card_five);
                MyRotationView fiveOneRotationView = fiveView.findViewById(R.id.detail_card_five_one);
                // From five photos on, tiles shrink to 90 dp; for example, six photos use the
                // six-tile layout with indices 0 to 5.
                this.loadCardImage(fiveOneRotationView, 90, 0);
                fiveOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView fiveTwoRotationView = fiveView.findViewById(R.id.detail_card_five_two);
                this.loadCardImage(fiveTwoRotationView, 90, 1);
                fiveTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView fiveThreeRotationView = fiveView.findViewById(R.id.detail_card_five_three);
                this.loadCardImage(fiveThreeRotationView, 90, 2);
                fiveThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView fiveFourRotationView = fiveView.findViewById(R.id.detail_card_five_four);
                this.loadCardImage(fiveFourRotationView, 90, 3);
                fiveFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                MyRotationView fiveFiveRotationView = fiveView.findViewById(R.id.detail_card_five_five);
                this.loadCardImage(fiveFiveRotationView, 90, 4);
                fiveFiveRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(4);
                    }
                });
                contentLayout.addView(fiveView);
                break;
            case 6:
                View sixView = AppHelper.inflate(this, R.layout.detail_card_six);
                MyRotationView sixOneRotationView = sixView.findViewById(R.id.detail_card_six_one);
                this.loadCardImage(sixOneRotationView, 90, 0);
                sixOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView sixTwoRotationView = sixView.findViewById(R.id.detail_card_six_two);
                this.loadCardImage(sixTwoRotationView, 90, 1);
                sixTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView sixThreeRotationView = sixView.findViewById(R.id.detail_card_six_three);
                this.loadCardImage(sixThreeRotationView, 90, 2);
                sixThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView sixFourRotationView = sixView.findViewById(R.id.detail_card_six_four);
                this.loadCardImage(sixFourRotationView, 90, 3);
                sixFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                MyRotationView sixFiveRotationView = sixView.findViewById(R.id.detail_card_six_five);
                this.loadCardImage(sixFiveRotationView, 90, 4);
                sixFiveRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(4);
                    }
                });
                MyRotationView sixSixRotationView = sixView.findViewById(R.id.detail_card_six_six);
                this.loadCardImage(sixSixRotationView, 90, 5);
                sixSixRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(5);
                    }
                });
                contentLayout.addView(sixView);
                break;
            case 7:
                View sevenView = AppHelper.inflate(this, R.layout.detail_card_seven);
                MyRotationView sevenOneRotationView = sevenView.findViewById(R.id.detail_card_seven_one);
                this.loadCardImage(sevenOneRotationView, 90, 0);
                sevenOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView sevenTwoRotationView = sevenView.findViewById(R.id.detail_card_seven_two);
                this.loadCardImage(sevenTwoRotationView, 90, 1);
                sevenTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView sevenThreeRotationView = sevenView.findViewById(R.id.detail_card_seven_three);
                this.loadCardImage(sevenThreeRotationView, 90, 2);
                sevenThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView sevenFourRotationView = sevenView.findViewById(R.id.detail_card_seven_four);
                this.loadCardImage(sevenFourRotationView, 90, 3);
                sevenFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                MyRotationView sevenFiveRotationView = sevenView.findViewById(R.id.detail_card_seven_five);
                this.loadCardImage(sevenFiveRotationView, 90, 4);
                sevenFiveRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(4);
                    }
                });
                MyRotationView sevenSixRotationView = sevenView.findViewById(R.id.detail_card_seven_six);
                this.loadCardImage(sevenSixRotationView, 90, 5);
                sevenSixRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(5);
                    }
                });
                MyRotationView sevenSevenRotationView = sevenView.findViewById(R.id.detail_card_seven_seven);
                this.loadCardImage(sevenSevenRotationView, 90, 6);
                sevenSevenRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(6);
                    }
                });
                contentLayout.addView(sevenView);
                break;
            case 8:
                View eightView = AppHelper.inflate(this, R.layout.detail_card_eight);
                MyRotationView eightOneRotationView = eightView.findViewById(R.id.detail_card_eight_one);
                this.loadCardImage(eightOneRotationView, 90, 0);
                eightOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView eightTwoRotationView = eightView.findViewById(R.id.detail_card_eight_two);
                this.loadCardImage(eightTwoRotationView, 90, 1);
                eightTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView eightThreeRotationView = eightView.findViewById(R.id.detail_card_eight_three);
                this.loadCardImage(eightThreeRotationView, 90, 2);
                eightThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView eightFourRotationView = eightView.findViewById(R.id.detail_card_eight_four);
                this.loadCardImage(eightFourRotationView, 90, 3);
                eightFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                MyRotationView eightFiveRotationView = eightView.findViewById(R.id.detail_card_eight_five);
                this.loadCardImage(eightFiveRotationView, 90, 4);
                eightFiveRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(4);
                    }
                });
                MyRotationView eightSixRotationView = eightView.findViewById(R.id.detail_card_eight_six);
                this.loadCardImage(eightSixRotationView, 90, 5);
                eightSixRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(5);
                    }
                });
                MyRotationView eightSevenRotationView = eightView.findViewById(R.id.detail_card_eight_seven);
                this.loadCardImage(eightSevenRotationView, 90, 6);
                eightSevenRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(6);
                    }
                });
                MyRotationView eightEightRotationView = eightView.findViewById(R.id.detail_card_eight_eight);
                this.loadCardImage(eightEightRotationView, 90, 7);
                eightEightRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(7);
                    }
                });
                contentLayout.addView(eightView);
                break;
            case 9:
                View nineView = AppHelper.inflate(this, R.layout.detail_card_nine);
                MyRotationView nineOneRotationView = nineView.findViewById(R.id.detail_card_nine_one);
                this.loadCardImage(nineOneRotationView, 90, 0);
                nineOneRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(0);
                    }
                });
                MyRotationView nineTwoRotationView = nineView.findViewById(R.id.detail_card_nine_two);
                this.loadCardImage(nineTwoRotationView, 90, 1);
                nineTwoRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(1);
                    }
                });
                MyRotationView nineThreeRotationView = nineView.findViewById(R.id.detail_card_nine_three);
                this.loadCardImage(nineThreeRotationView, 90, 2);
                nineThreeRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(2);
                    }
                });
                MyRotationView nineFourRotationView = nineView.findViewById(R.id.detail_card_nine_four);
                this.loadCardImage(nineFourRotationView, 90, 3);
                nineFourRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(3);
                    }
                });
                MyRotationView nineFiveRotationView = nineView.findViewById(R.id.detail_card_nine_five);
                this.loadCardImage(nineFiveRotationView, 90, 4);
                nineFiveRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(4);
                    }
                });
                MyRotationView nineSixRotationView = nineView.findViewById(R.id.detail_card_nine_six);
                this.loadCardImage(nineSixRotationView, 90, 5);
                nineSixRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(5);
                    }
                });
                MyRotationView nineSevenRotationView = nineView.findViewById(R.id.detail_card_nine_seven);
                this.loadCardImage(nineSevenRotationView, 90, 6);
                nineSevenRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(6);
                    }
                });
                MyRotationView nineEightRotationView = nineView.findViewById(R.id.detail_card_nine_eight);
                this.loadCardImage(nineEightRotationView, 90, 7);
                nineEightRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(7);
                    }
                });
                MyRotationView nineNineRotationView = nineView.findViewById(R.id.detail_card_nine_nine);
                this.loadCardImage(nineNineRotationView, 90, 8);
                nineNineRotationView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPreview(8);
                    }
                });
                contentLayout.addView(nineView);
                break;
            // Reached for 0 photos or for any count above 9, leaving the content area empty after
            // the clear above.
            default:
                break;
        }
    }

    /**
     * Loads from selectedImages at position, not from the list handed to showPhotos; every caller
     * passes that same list. The bitmap is centre-cropped to a square of width by width dp,
     * converted to pixels by DensityUtils. An exception while setting up the request, such as an
     * out-of-range position, is printed and swallowed, and the tile stays empty.
     */
    private void loadCardImage(final MyRotationView rotationView, int width, int position) {
        try {
            Glide.with(this)
                    .load(selectedImages.get(position).path)
                    .asBitmap()
                    .centerCrop()
                    .error(R.drawable.cardpage_main_new)
                    .into(new SimpleTarget<Bitmap>(DensityUtils.dpToPx(this, width), DensityUtils.dpToPx(this, width)) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            // MyRotationView takes an array, so the single bitmap is wrapped in a
                            // one-element array.
                            Bitmap[] bitmaps = {resource};
                            rotationView.setImgs(bitmaps);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    TimePicker timePicker;

    /**
     * The picker reports years and months, and the listener joins them into one label with
     * AgeText.combineAgeLabel. onClick later splits that same text with AgeText.splitAgeLabel to
     * preset the picker, and saveCard sends it as baby_time.
     */
    private void initTimePicker() {
        timePicker = new TimePicker(this, new TimePicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(String years, String months) {
                timeText.setVisibility(View.VISIBLE);
                timeText.setText(AgeText.combineAgeLabel(years, months));
            }
        });
        timePicker.setCancelable(false);
    }

    /**
     * Starts the preview with the full selection and request code 1003, which onActivityResult
     * handles.
     */
    private void openPreview(int position) {
        AnalyticsUtils.onEvent(this, EventNames.editCardViewPhoto);

        Intent intent = new Intent(this, MyImagePreviewActivity.class);
        // The whole selection is passed along with the tapped position. The preview replies with
        // result code 200 and a "new_image_list" extra, which onActivityResult treats as the new
        // full selection.
        intent.putExtra("isOrigin", false);
        intent.putExtra(ImagePicker.EXTRA_FROM_ITEMS, true);
        intent.putExtra(ImagePicker.EXTRA_IMAGE_ITEMS, selectedImages);
        intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
        startActivityForResult(intent, 1003);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 100 is the picker started from an add button, and its results are appended to
        // the current selection.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && requestCode == 100) {

            pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // An empty batch leaves the add area visible, so the user can pick again.
            if (pickedImages.size() != 0) {
                addLayout.setVisibility(View.GONE);
            }

            selectedImages.addAll(pickedImages);
            showPhotos(selectedImages);

            showProgress(true);
            // The whole selection, not just the new batch, is uploaded while the progress
            // indicator shows. If the user saves before onItems runs, uploadedUrls is still empty
            // or holds the earlier set, and saveCard uses whatever it finds.
            QiniuUploader.uploadImages(selectedImages, this, new SelectionListener() {

                @Override
                public void onEmpty() {
                    showProgress(false);
                    AppHelper.showToast("上传七牛错误");
                }

                @Override
                public void onItems(List<String> list) {

                    LogUtils.logInfo("lise.size:" + list.size());
                    // The progress indicator is hidden here and, with a toast, in onEmpty.
                    showProgress(false);
                    // The whole selection was uploaded again, so its URLs replace the earlier ones,
                    // as on the preview path below.
                    uploadedUrls.clear();
                    uploadedUrls.addAll(list);

                }
            });

        } else if (requestCode == 1003 && resultCode == 200) {

            // Request 1003 with result 200 is the preview screen. Its list replaces the selection
            // outright, so photos removed there are dropped here.
            pickedImages = (ArrayList<ImageItem>) data.getSerializableExtra("new_image_list");

            selectedImages.clear();
            selectedImages.addAll(pickedImages);

            // Looked up again because edit mode never assigns addLayout in initViews.
            addLayout = findViewById(R.id.edit_card_add_ll);
            // With every photo removed, the grid is cleared and the add button is shown and wired.
            // This is the only place that happens for a card opened in edit mode.
            if (selectedImages.size() == 0) {
                addLayout.setVisibility(View.VISIBLE);
                contentLayout.removeAllViews();

                addButton = findViewById(R.id.edit_card_add);
                addButton.setVisibility(View.VISIBLE);
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        AnalyticsUtils.onEvent(EditCardActivity.this, EventNames.editCardPhoto);

                        ImagePicker imagePicker = ImagePicker.getInstance();
                        imagePicker.setSelectLimit(maxImages - selectedImages.size());
                        Intent intent = new Intent(EditCardActivity.this, ImageGridActivity.class);
                        startActivityForResult(intent, 100);
                    }
                });
            } else {
                showPhotos(selectedImages);
                addLayout.setVisibility(View.GONE);

                showProgress(true);
                // The same upload as after a pick, now with the list returned by the preview.
                QiniuUploader.uploadImages(selectedImages, this, new SelectionListener() {
                    @Override
                    public void onEmpty() {
                        showProgress(false);
                        AppHelper.showToast("上传七牛错误");
                    }

                    @Override
                    public void onItems(List<String> list) {
                        showProgress(false);
                        uploadedUrls.clear();
                        uploadedUrls.addAll(list);
                    }
                });
            }
        }
    }

    /**
     * Shared by the create and update calls in saveCard.
     */
    ResultSubscriber<Response<AlbumResponse>> albumCallback = new ResultSubscriber() {
        public void onResponse(Response<AlbumResponse> response) {
            if (response.isSuccessful()) {

                // On success the returned card is stored with AlbumCache before the screen closes
                // or moves on.
                AlbumCache.saveFromResponse(response.body());
                if (tagsResponse != null) {
                    // For a tag task, the tag is marked finished, linked to the saved card's id
                    // and written locally through TagsDao.
                    tagsResponse.setFinished(true);
                    tagsResponse.setAlbum_id(response.body().getId());
                    TagsDao.saveOrUpdate(tagsResponse);
                }

                // Edits simply return to the caller. A new card opens DetailCardActivity for the
                // returned id with its dialog flag set, and this screen finishes so it is no
                // longer in the back stack.
                if (isEditing) {
                    AppHelper.showToast("保存成功");
                    finish();
                } else {
                    Intent intent = new Intent(EditCardActivity.this, DetailCardActivity.class);
                    intent.putExtra(DetailCardActivity.detailCardExtra, response.body().getId());
                    intent.putExtra(DetailCardActivity.isShowDialogExtra, true);
                    startActivity(intent);
                    finish();
                }
            } else {
                handleError(response);
            }
        }

        @Override
        public void onNext(Object o) {
            onResponse((Response) o);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_card_back:
                // The keyboard is hidden using the decor view's window token, so it closes
                // whichever field has focus.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (manager != null) {
                    manager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // Leaving an edited card asks whether to save. Leaving a new card drops its input
                // without asking and reports RESULT_OK.
                if (isEditing) {

                    AnalyticsUtils.onEvent(this, EventNames.editCardClickBack);

                    showUnsavedDialog();
                } else {

                    setResult(RESULT_OK);
                    // When isOnlyActivity reports that nothing is beneath this screen,
                    // HomeActivity is opened before finishing, so the user lands on the home
                    // screen.
                    if (isOnlyActivity()) {
                        goTo(this, HomeActivity.class);
                    }
                    finish();
                }
                break;
            case R.id.edit_card_save:
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                }
                // saveCard can return early on a failed check; the screen then stays open and
                // shows a toast.
                saveCard();
                break;
            case R.id.edit_card_title:

                // Taps on the text fields only log analytics; the EditText handles editing itself.
                AnalyticsUtils.onEvent(this, EventNames.editCardTitle);
                break;
            case R.id.edit_card_desc:

                AnalyticsUtils.onEvent(this, EventNames.editCardText);
                break;
            case R.id.edit_card_time:

                AnalyticsUtils.onEvent(this, EventNames.editCardBabyTime);

                // The placeholder is not a valid age label, so a fixed default label is split
                // instead. The two parts become the picker's starting values.
                String result[] = AgeText.splitAgeLabel(timeText.getText().toString()
                        .equals("－设置故事时间－") ? "出生" : timeText.getText().toString());
                timePicker.show(result[0], result[1]);
                break;
        }
    }

    /**
     * The dialog has three exits. Cancel finishes without saving, confirm runs saveCard (which
     * closes the screen only if the request succeeds), and close just dismisses and stays on the
     * screen.
     */
    private void showUnsavedDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_notice_if_save, null);

        view.findViewById(R.id.dialog_if_save_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        view.findViewById(R.id.dialog_if_save_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                saveCard();
            }
        });
        view.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setView(view);
        dialog.show();
    }

    /**
     * Checks run in this order, and the first failure shows its toast and stops: network, at least
     * one photo, non-empty title and description, then a set baby time. Only after all pass is the
     * album filled and sent, with the outcome arriving in albumCallback.
     */
    private void saveCard() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            AppHelper.showToast("网络链接中断！");
            return;
        }

        if (selectedImages.size() < 1) {
            AppHelper.showToast(R.string.text_card_edit_notice_picnum);
            return;
        }

        String title = titleEdit.getText().toString().trim();
        String desc = descEdit.getText().toString().trim();
        String time = timeText.getText().toString().trim();
        // Both fields are trimmed first, so a title made only of spaces counts as empty.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc)) {
            AppHelper.showToast(R.string.text_card_edit_notice_content);
        } else if (time.equals("－设置故事时间－")) {
            AppHelper.showToast(R.string.setting_babytime);
        } else {

            // Editing first deletes the card's local photo rows by albumId. It then rebuilds them
            // from the newest batch, or from the whole selection if there was none; for example,
            // an edit with no new picks uses selectedImages.
            if (isEditing) {
                AlbumPhotoDao.deleteById(albumId);
                albums = MediaUtils.buildAlbums(albumId, pickedImages.size() == 0 ? selectedImages : pickedImages);
            } else {
                albums = MediaUtils.buildAlbums(albumId, selectedImages);
            }

            // Within this class, albums is read only for its size, which trackSaveCard records.
            AnalyticsUtils.trackSaveCard(EditCardActivity.this, albums.size());

            album.setTitle(title);
            album.setDescription(desc);
            album.setBaby_time(time);
            // Integer.parseInt throws NumberFormatException if the stored user id is not a decimal
            // integer, and nothing here catches it.
            album.setUser_id(Integer.parseInt(LoginStore.getUserId()));
            album.setTag_id(tagId);
            album.setType("image");
            // With no finished upload, the local paths are sent as the photo list and the first
            // path becomes the cover; for example, three photos give three paths. After an upload,
            // the cover is the first remote URL.
            if (uploadedUrls.size() == 0) {
                for (int index = 0; index < selectedImages.size(); index++) {
                    uploadedUrls.add(selectedImages.get(index).path);
                }
                album.setCover(selectedImages.get(0).path);
            } else {
                album.setCover(uploadedUrls.get(0));
            }
            // The baby id comes from SpUtils, not from the card passed in.
            album.setBaby_id(SpUtils.getBabyId());

            // Only the update call needs the card's id, which only edit mode has. Both calls send
            // type "image" and the same uploadedUrls list, and both report to albumCallback.
            if (isEditing) {
                AlbumNetwork.getInstance().updateAlbum(album.getBaby_id(), album.getId(), tagId, album.getTitle(), album.getDescription(), album.getCover(), album.getBaby_time(), "image", uploadedUrls, albumCallback);
            } else {
                AlbumNetwork.getInstance().createAlbum(album.getBaby_id(), tagId, album.getTitle(), album.getDescription(), album.getCover(), album.getBaby_time(), "image", uploadedUrls, albumCallback);
            }
        }
    }

    /**
     * These three lifecycle overrides only call through to BaseActivity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
