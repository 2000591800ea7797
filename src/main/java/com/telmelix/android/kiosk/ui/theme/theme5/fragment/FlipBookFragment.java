/*
 * Shows a product's pages as a flip book, drawing each page either from JPG images made from a
 * catalog PDF or from the product's banner, image and logo records. loadFromStorage picks the
 * source, sets totalPageCount and marks contentReady; until then configView shows a spinner or an
 * error message. resumeFlipBook and pauseFlipBook are called from both the framework and the
 * fragment-level resume/pause hooks, and build or tear down a fresh PageFlipView, with isResume
 * keeping the two hooks from doing it twice. The view pulls pages through getPageCount and
 * getBitmap, and touches reach it through the GestureDetector callbacks.
 */
package com.telmelix.android.kiosk.ui.theme.theme5.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.telmelix.android.kiosk.R;
import com.telmelix.android.kiosk.misc.cache.CatalogCache;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductMode;
import com.telmelix.android.kiosk.model.ui.TagItemWrapper;
import com.telmelix.android.kiosk.model.ui.UITagItemModel;
import com.telmelix.android.kiosk.pageflip.ui.PageFlipView;
import com.telmelix.android.kiosk.pageflip.ui.PageRender;
import com.telmelix.android.kiosk.storage.sqlite.DatabaseClient;
import com.telmelix.android.kiosk.ui.utils.ViewUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class FlipBookFragment extends ContentFragment implements PageRender.RenderCallback, GestureDetector.OnGestureListener {
    private static final String PRODUCT_ID = "product_id";
    private static final int LIMIT_CACHE_IMAGE = 3;
    private PageFlipView pageFlipView;
    private FrameLayout flPageFLipView;
    private GestureDetector gestureDetector;
    private DBProductModel product;
    private int productId;
    /**
     * Catalog file id of the PDF source; a value above zero puts loadFromStorage into PDF mode.
     */
    private int flipbookCatalogFileId;
    /**
     * Number of flip pages: the PDF page count (one more with an empty first page) or the size of
     * banners; getBitmap rejects page numbers above it.
     */
    private int totalPageCount;
    /**
     * Folder holding the page images, built from the catalog id and the catalog file id.
     */
    private File pdfDir;
    private boolean hasPdfImages;
    private LinearLayout statusLayout;
    private TextView tvStatus;
    private ProgressBar pbStatus;
    /**
     * Set when the PDF cannot be used; configView shows it instead of the spinner.
     */
    private String errorMsg;
    /**
     * When true, page files shift so that position 0 reads 0.jpg and one extra page is counted;
     * loadFromStorage resets it to false.
     */
    private boolean hasEmptyFirstPage;
    /**
     * True while a PageFlipView is attached, so a second resume or pause call in a row does
     * nothing.
     */
    private boolean isResume;
    /**
     * Set only once the page source and count are known; resumeFlipBook returns early until then.
     */
    private boolean contentReady;

    /**
     * banners images used when images isn't from pdf file
     */
    protected ArrayList<DBImageModel> banners = new ArrayList<>();

    public static FlipBookFragment newInstance(int id, int productId) {
        return newInstance(id, productId, false);
    }

    /**
     * readArguments is called right away as well, so productId and the base fields are set on the
     * new instance before it is attached.
     */
    public static FlipBookFragment newInstance(int id, int productId, boolean isFromTabContent) {
        Bundle bundle = new Bundle();
        bundle.putInt("catalog_id", id);
        bundle.putInt(PRODUCT_ID, productId);
        bundle.putBoolean("sub_content", isFromTabContent);
        FlipBookFragment fragment = new FlipBookFragment();
        fragment.setArguments(bundle);
        fragment.readArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.theme5_layout_flip_book;
    }

    @Override
    public void readArguments(Bundle bundle) {
        super.readArguments(bundle);
        this.productId = bundle.getInt(PRODUCT_ID);
    }

    @Override
    public void loadFromStorage() {
        super.loadFromStorage();
        banners.clear();
        // If no product is found, flipbookCatalogFileId keeps its value and isValidFragment
        // reports false.
        product = DatabaseClient.getProduct(mContext, productId);
        if (product != null) {
            flipbookCatalogFileId = product.flipbook_catalog_file_id;
        }
        hasEmptyFirstPage = false;
        setColorTheme(product);
        hasPdfImages = flipbookCatalogFileId > 0;

        if (hasPdfImages) {
            // PDF mode ends here; banners stay empty and the page count comes from the PDF.
            loadPdfData();
            return;
        }

        // read banners
        addIntoBanners(DatabaseClient.getProductBanners(mContext, productId));

        // read image
        addIntoBanners(DatabaseClient.getProductImages(mContext, productId));

        // if no banners and no images set logo of product
        if (banners.isEmpty() && product != null && product.hasLogo()) {
            banners.add(product.logo());
        }

        // if no image / banner and no logo of product setup catalog logo
        if (banners.isEmpty() && catalog.hasLogo()) {
            banners.add(catalog.logo());
        }
        // Example: two banners and three images give five pages; with none of them and only a
        // catalog logo, one page.
        totalPageCount = banners.size();
        contentReady = true;
    }

    private void loadPdfData() {
        // we have to open and set the pdf file
        DBCatalogFileModel catalogFile = DatabaseClient.getCatalogFile(mContext, flipbookCatalogFileId);
        // Without a catalog file record or its image folder, the method returns with contentReady
        // false and no errorMsg, so the spinner stays up and resumeFlipBook does nothing.
        if (catalogFile == null) {
            return;
        }

        pdfDir = new File(FileUtils.getPdfDir(mContext, catalogId), String.valueOf(catalogFile.id));
        if (!pdfDir.exists()) {
            return;
        }

        ParcelFileDescriptor fd = null;
        try {
            // The PDF is opened only to count its pages; the pages themselves are read later from
            // the JPG files in pdfDir.
            fd = ParcelFileDescriptor.open(catalogFile.getFile(mContext), ParcelFileDescriptor.MODE_READ_ONLY);
            PdfRenderer pdfRenderer = new PdfRenderer(fd);
            totalPageCount = pdfRenderer.getPageCount();
            pdfRenderer.close();
        } catch (Exception ignore) {
            try {
                if (fd != null) fd.close();
            } catch (Exception ignored) {
            }
        }

        if (totalPageCount < 1) {
            errorMsg = "Empty PDF file";
            return;
        }

        CatalogCache.PdfImageFileInfo pdfImageFileInfo = CatalogCache.PdfImageFileInfo.parse(pdfDir);
        System.out.println("pdfImageFileInfo = " + pdfImageFileInfo);
        // The info parsed from pdfDir must have status "success" before any page is shown;
        // otherwise a localized generic error is stored.
        if (!"success".equals(pdfImageFileInfo.status)) {
            errorMsg = LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
            return;
        }

        if (hasEmptyFirstPage) {
            totalPageCount++;
        }

        contentReady = true;
        // Starts the flip view if the views are already bound; otherwise onResume or
        // onFragmentResume starts it later.
        resumeFlipBook();
    }

    /**
     * Swaps the flip frame and spinner for the status text; it needs findView to have run.
     */
    private void showError(String msg) {
        statusLayout.setVisibility(View.VISIBLE);
        flPageFLipView.setVisibility(View.GONE);
        pbStatus.setVisibility(View.GONE);
        tvStatus.setText(msg);
    }

    private void addIntoBanners(ArrayList<DBImageModel> array) {
        if (array != null && !array.isEmpty()) {
            banners.addAll(array);
        }
    }

    @Override
    public boolean isValidFragment() {
        return super.isValidFragment() && product != null;
    }

    @Override
    public void findView(View rootView) {
        super.findView(rootView);
        flPageFLipView = rootView.findViewById(R.id.page_flip);
        statusLayout = rootView.findViewById(R.id.status_layout);
        tvStatus = rootView.findViewById(R.id.status);
        pbStatus = rootView.findViewById(R.id.progress_bar);
    }

    @Override
    public void configView() {
        super.configView();
        // Tints the spinner with the theme background colour.
        ViewUtils.setColorFilterOnDrawable(pbStatus.getIndeterminateDrawable(), getThemeBGColor());
        tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.vp_black));

        // Both states start with the flip frame hidden; resumeFlipBook swaps them once content is
        // ready.
        flPageFLipView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(errorMsg)) {
            pbStatus.setVisibility(View.VISIBLE);
        } else {
            showError(errorMsg);
        }

        if (product != null) {
            showOverlay(product);
        }
    }

    @Override
    public void init() {
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeFlipBook();
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeFlipBook();
    }

    /**
     * Each resume removes any old view and builds a new PageFlipView that renders through this
     * fragment's getPageCount and getBitmap.
     */
    private void resumeFlipBook() {
        if (!contentReady) {
            return;
        }

        if (flPageFLipView == null || isResume) {
            return;
        }
        isResume = true;
        statusLayout.setVisibility(View.GONE);
        flPageFLipView.setVisibility(View.VISIBLE);

        // remove PageFlipView
        removePageFlipView();

        pageFlipView = new PageFlipView(mContext);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        flPageFLipView.addView(pageFlipView, layoutParams);
        pageFlipView.setPageRender(this);
        pageFlipView.requestRender();

        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(mContext, this);
        }

        // Touch routing: ACTION_UP goes straight to onFingerUp, and every other event feeds the
        // detector, which calls onDown and onScroll below.
        pageFlipView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    pageFlipView.onFingerUp(event.getX(), event.getY());
                    return true;
                } else {
                    return gestureDetector.onTouchEvent(event);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseFlipBook();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pauseFlipBook();
    }

    private void pauseFlipBook() {
        if (flPageFLipView == null || !isResume) {
            return;
        }
        isResume = false;

        // stop PageFlipView
        if (pageFlipView != null) {
            // The view is paused before it is detached; the next resume makes a new one.
            pageFlipView.onPause();
        }

        // clear PageFlipView
        removePageFlipView();
    }

    /**
     * Needs flPageFLipView to be bound, which both callers check first; removeAllViews also clears
     * anything else left in the frame.
     */
    private void removePageFlipView() {
        if (pageFlipView != null) {
            ViewParent parent = pageFlipView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(pageFlipView);
            }
        }
        pageFlipView = null;
        flPageFLipView.removeAllViews();
    }

    /**
     * Read by the page renderer and by getBitmap for its range check.
     */
    @Override
    public int getPageCount() {
        return totalPageCount;
    }

    @Override
    public FloatingButtonPageType getFloatingButtonPageType() {
        return FloatingButtonPageType.PRODUCT;
    }

    @Override
    public boolean showPageNumber() {
        return false;
    }

    @Override
    public TagItemWrapper getTagItemWrapper() {
        return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.FLIP_BOOK.mode);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true keeps the touch listener receiving the rest of the gesture, since its
        // result is what onTouch returns for ACTION_DOWN.
        pageFlipView.onFingerDown(e.getX(), e.getY());
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Uses e2, the latest position of the drag, to move the page corner.
        pageFlipView.onFingerMove(e2.getX(), e2.getY());
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * pageNumber is 1-based and maps to position pageNumber - 1. Example with 5 pages: page 5 is
     * position 4 and, without an empty first page, reads 5.jpg; page 0 or 6 returns null.
     */
    @Override
    public Bitmap getBitmap(int pageNumber) {
        // validate page
        if (pageNumber < 1) {
            return null;
        }

        int pageCount = getPageCount();
        int position = pageNumber - 1;
        if (position < 0 || position >= pageCount) {
            return null;
        }

        if (hasPdfImages && pdfDir != null && pdfDir.isDirectory()) {
            String fileName = getFileName(position);
            File file = new File(pdfDir, fileName);
            // A missing or zero-length page file yields null rather than a decode attempt.
            if (!file.exists() || file.length() < 1) {
                return null;
            }

            try (FileInputStream inputStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(inputStream);
            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            }
        }

        if (banners == null) {
            return null;
        }

        // Banner mode: the image record at the same position is loaded from its original-size
        // file, and any failure is printed and yields null.
        DBImageModel imageModel = banners.get(position);
        try {
            File file = ImageUtils.getImageFile(mContext, imageModel, VirtuboxImageSize.ORIGINAL.size);
            try (FileInputStream inputStream = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(inputStream);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Takes the 0-based position from getBitmap; without an empty first page, position 0 reads
     * 1.jpg, and with one it reads 0.jpg.
     */
    private String getFileName(int pageNumber) {
        String fileName;
        if (hasEmptyFirstPage) {
            fileName = pageNumber + ".jpg";
        } else {
            fileName = (pageNumber + 1) + ".jpg";
        }
        return fileName;
    }
}
