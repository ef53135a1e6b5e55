/*
 * Form for a new goods item. The screen talks to the shop through one ChatModel. onCreate asks for
 * the top categories and for the goods info that carries the brands. The category picker and the
 * photo picker report back through onActivityResult. Every server reply lands in
 * OnMessageResponse, which tells replies apart by the URL they came from. A photo is uploaded as
 * soon as it is picked and kept by its server file id, and deleting it asks the server to drop
 * that file. submit gathers the fields into one AddGoodsInfo and sends it.
 */
package com.braneza.ecmobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.braneza.BeeFramework.activity.BaseActivity;
import com.braneza.BeeFramework.model.BusinessResponse;
import com.braneza.BeeFramework.view.ToastView;
import com.braneza.ecmobile.adapter.BrandAdapter;
import com.braneza.ecmobile.adapter.GoodsPhotoAdapter;
import com.easemob.chat.model.ChatModel;
import com.easemob.chat.model.ProtocolConst;
import com.easemob.chat.protocol.AddGoodsInfo;
import com.easemob.chat.protocol.GoodsImage;
import com.easemob.chat.protocol.GoodsSpecInfo;
import com.easemob.chat.protocol.MallCate;
import com.ry95888.shop.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a goods: name, category (picked level by level), brands, uploaded photos, one spec and a
 * description. Returns RESULT_OK once the shop has stored it.
 */
public class AddGoodsActivity extends BaseActivity implements BusinessResponse {
    /**
     * Request codes that let onActivityResult tell the category pick from the photo pick.
     */
    private static final int REQ_CATE = 1;
    private static final int REQ_PHOTO = 2;

    /**
     * Nothing in this class adds to this list; submit only reads it, joining the entries with
     * commas.
     */
    public ArrayList<String> selectBrandsList = new ArrayList<String>();

    private ChatModel chatModel;
    /**
     * Replaced by a fresh copy when the category reply arrives; until then the picker is handed an
     * empty list.
     */
    private ArrayList<MallCate> topCates = new ArrayList<MallCate>();
    /**
     * The brand and photo lists are the same objects their adapters show. Change them in place and
     * notify the adapter; reassigning them would leave the grids showing the old lists.
     */
    private ArrayList<MallCate> brands = new ArrayList<MallCate>();
    private ArrayList<GoodsImage> photos = new ArrayList<GoodsImage>();
    private BrandAdapter brandAdapter;
    private GoodsPhotoAdapter photoAdapter;
    private Button cateButton;
    /**
     * The category stays null until one is picked, and submit sends it as it stands.
     */
    private String cate_id;
    private String cate_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_goods);
        ((TextView) findViewById(R.id.top_view_text)).setText(R.string.add_goods);
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        chatModel = new ChatModel(this);
        chatModel.addResponseListener(this);
        // Both requests answer asynchronously in OnMessageResponse.
        chatModel.gcategory("0");
        chatModel.getGoodsInfo("0");

        cateButton = (Button) findViewById(R.id.btn_cate);
        cateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(AddGoodsActivity.this, CatePickActivity.class);
                // The picker receives whatever topCates holds at tap time.
                intent.putParcelableArrayListExtra("cate", topCates);
                startActivityForResult(intent, REQ_CATE);
            }
        });

        brandAdapter = new BrandAdapter(this, brands);
        ((GridView) findViewById(R.id.brand_list)).setAdapter(brandAdapter);

        photoAdapter = new GoodsPhotoAdapter(this, photos);
        // The photo adapter sends what 1 with the GoodsImage to delete. The server is asked to
        // drop the file, and the photo leaves the grid at once without waiting for that reply.
        photoAdapter.parentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    GoodsImage image = (GoodsImage) msg.obj;
                    chatModel.drop_image(image.file_id);
                    photos.remove(image);
                    photoAdapter.notifyDataSetChanged();
                }
            }
        };
        ((GridView) findViewById(R.id.photo_list)).setAdapter(photoAdapter);

        findViewById(R.id.add_photo).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The result's data Uri points at the chosen image; onActivityResult passes it to
                // upload.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, REQ_PHOTO);
            }
        });

        findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Reads the current text of the EditText with the given id; an empty field gives "".
     */
    private String text(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    private void submit() {
        AddGoodsInfo goods = new AddGoodsInfo();
        goods.goods_name = text(R.id.goods_name);
        // Only the name is required. Empty price, stock, SKU and description go out as empty
        // strings.
        if (goods.goods_name.length() == 0) {
            new ToastView(this, getString(R.string.goods_name_empty)).show();
            return;
        }
        goods.cate_id = cate_id;
        goods.cate_name = cate_name;
        // For example, ["3","7"] becomes "3,7", and an empty selection becomes "".
        goods.brand = TextUtils.join(",", selectBrandsList);
        ArrayList<String> fileIds = new ArrayList<String>();
        for (GoodsImage photo : photos) {
            fileIds.add(photo.file_id);
        }
        // File ids follow the photos' order in the grid, so they join the same way as the brands.
        goods.goods_file_id = TextUtils.join(",", fileIds);
        GoodsSpecInfo spec = new GoodsSpecInfo();
        spec.price = text(R.id.price);
        spec.stock = text(R.id.stock);
        spec.sku = text(R.id.sku);
        // One spec is built per submit, from the three spec fields.
        goods.spec.add(spec);
        goods.if_show = "1";
        goods.description = text(R.id.description);
        chatModel.addGoods(goods);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, or one that returned no data, changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_CATE) {
            cate_id = data.getStringExtra("cate_id");
            cate_name = data.getStringExtra("cate_name");
            cateButton.setText(cate_name);
        } else if (requestCode == REQ_PHOTO) {
            upload(data.getData());
        }
    }

    // Copies the picked image to a file and uploads it
    private void upload(Uri uri) {
        try {
            // The copy is named by the current time in milliseconds, so each pick gets its own
            // file in the app cache.
            File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the n
            // bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // The upload reply arrives later in OnMessageResponse, and only then does the photo
            // join the grid.
            chatModel.uploadedfile("0", "2", file, "goods_image");
        } catch (Exception e) {
            // Any failure here, from opening the Uri to the copy or the upload call, shows the
            // generic toast, and no photo is added.
            new ToastView(this, getString(R.string.request_failed)).show();
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Unlike BaseModel, a missing "done" counts as false here, so only replies marked done are
        // handled.
        if (jo == null || !jo.optBoolean("done")) {
            return;
        }
        // Each branch matches when the URL contains the protocol constant after its first
        // character.
        if (url.indexOf(ProtocolConst.MLSELECTION_GCATEGORY) > 0) {
            // A copy, so later changes to the model's list do not reach what the picker gets.
            topCates = new ArrayList<MallCate>(chatModel.cateList);
        } else if (url.indexOf(ProtocolConst.MY_GOODS_INFO) > 0) {
            // A reply without "retval" throws, while a missing "brands" array just adds none.
            // Brands are appended to what the grid already shows.
            JSONArray brandArray = jo.getJSONObject("retval").optJSONArray("brands");
            for (int i = 0; brandArray != null && i < brandArray.length(); i++) {
                MallCate brand = new MallCate();
                brand.fromJson(brandArray.getJSONObject(i));
                brands.add(brand);
            }
            brandAdapter.notifyDataSetChanged();
        } else if (url.indexOf(ProtocolConst.UPLOADED_FILE) > 0) {
            GoodsImage image = new GoodsImage();
            // "retval" describes the stored file, including the file_id that submit and delete use
            // later.
            image.fromJson(jo.getJSONObject("retval"));
            photos.add(image);
            photoAdapter.notifyDataSetChanged();
        } else if (url.indexOf(ProtocolConst.MY_GOODS_ADD) > 0) {
            // Reached only after the shop confirms the add; a failed add keeps the form open.
            setResult(RESULT_OK);
            finish();
        }
    }
}
