/*
 * Shows a product as a page-flipping book, handing page bitmaps to a PageFlipView from either
 * pre-rendered JPEGs of a catalog PDF or the product's banner and image files. loadFromStorage
 * reads the product, picks the source and works out totalPageCount, which gains a blank cover page
 * in COVER_PAGE mode and is then rounded up to an even number. contentReady and errorMsg record
 * the outcome for configView. resumeFlipBook and pauseFlipBook are driven by both the Android and
 * the host fragment lifecycle callbacks and guarded by isResume; each resume builds a fresh
 * PageFlipView that registers this fragment as its render callback, so pages are fetched through
 * getBitmap and getPageCount.
 */
package com.telmelix.android.kiosk.ui.theme.theme6.fragment;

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
import com.telmelix.android.kiosk.misc.util.DeviceUtils;
import com.telmelix.android.kiosk.misc.util.FileUtils;
import com.telmelix.android.kiosk.misc.util.ImageUtils;
import com.telmelix.android.kiosk.misc.util.LocalizeStringUtils;
import com.telmelix.android.kiosk.misc.util.VirtuboxImageSize;
import com.telmelix.android.kiosk.model.db.DBCatalogFileModel;
import com.telmelix.android.kiosk.model.db.DBImageModel;
import com.telmelix.android.kiosk.model.db.DBProductModel;
import com.telmelix.android.kiosk.model.db.FloatingButtonPageType;
import com.telmelix.android.kiosk.model.ui.ProductConfig;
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

public class FlipBookFragment extends ContentFragment implements
    PageRender.RenderCallback, GestureDetector.OnGestureListener {

  private static final String PRODUCT_ID = "product_id";

  private FrameLayout flPageFLipView;

  private PageFlipView pageFlipView;
  private GestureDetector gestureDetector;

  private DBProductModel product;
  private int productId;
  /**
   * True when the product config's flipbook mode is COVER_PAGE; page 1 is then a blank bitmap and
   * every real page shifts one place later.
   */
  private boolean hasEmptyFirstPage;

  /**
   * Pages the flip view is told about, including the optional cover and the padding page that
   * makes the total even.
   */
  private int totalPageCount;

  protected ArrayList<DBImageModel> banners = new ArrayList<>();

  private LinearLayout statusLayout;
  private TextView tvStatus;
  private ProgressBar pbStatus;

  /**
   * Set while a PageFlipView is live, so that the paired resume and pause callbacks build or tear
   * down the view only once.
   */
  private boolean isResume;
  /**
   * Set only after a usable page source has been found; until then configView leaves the progress
   * bar showing.
   */
  private boolean contentReady;
  private String errorMsg;

  /**
   * Chooses between PDF page images in pdfDir and the banners list, both here and in getBitmap.
   */
  private boolean hasPdfImages;
  private int flipbookCatalogFileId;
  private File pdfDir;

  public static FlipBookFragment newInstance(int catalogId, int productId) {
    return newInstance(catalogId, productId, false);
  }

  public static FlipBookFragment newInstance(int catalogId, int productId, boolean isSubProduct) {
    Bundle bundle = new Bundle();
    bundle.putInt("catalog_id", catalogId);
    bundle.putInt(PRODUCT_ID, productId);
    bundle.putBoolean("sub_content", isSubProduct);

    FlipBookFragment fragment = new FlipBookFragment();
    fragment.setArguments(bundle);
    // Arguments are also read immediately, so productId and the base fields are set before any
    // lifecycle callback runs.
    fragment.readArguments(bundle);
    return fragment;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.theme6_layout_flip_book;
  }

  @Override
  public void readArguments(Bundle bundle) {
    super.readArguments(bundle);
    productId = bundle.getInt(PRODUCT_ID);
  }

  @Override
  public void loadFromStorage() {
    super.loadFromStorage();
    banners.clear();
    product = DatabaseClient.getProduct(mContext, productId);
    if (product != null) {
      flipbookCatalogFileId = product.flipbook_catalog_file_id;

      ProductConfig config = ProductConfig.parse(mContext, catalogConfig, product.config);
      hasEmptyFirstPage =
          config.flipbook.mode == ProductConfig.FlipbookMode.COVER_PAGE;
    }
    // Runs even when no product was found, so setColorTheme receives null in that case.
    setColorTheme(product);

    // A positive catalog file id selects the PDF path; otherwise the product's banners and images
    // are used.
    hasPdfImages = flipbookCatalogFileId > 0;
    if (hasPdfImages) {
      loadPdfData();
    } else {
      addIntoBanners(DatabaseClient.getProductBanners(mContext, productId));
      addIntoBanners(DatabaseClient.getProductImages(mContext, productId));

      // Fallback order: product banners and images first, then the product logo, then the catalog
      // logo, each tried only if the list is still empty.
      if (banners.isEmpty() && product != null && product.hasLogo()) {
        banners.add(product.logo());
      }
      if (banners.isEmpty() && catalog.hasLogo()) {
        banners.add(catalog.logo());
      }

      // Example: three banners in cover mode give 3 + 1 = 4 pages; without a cover, 3 rounds up to
      // 4 and getBitmap returns a blank last page.
      totalPageCount = banners.size();
      if (hasEmptyFirstPage) {
        totalPageCount += 1;
      }
      // The page count is kept even so that pages always come in pairs
      if (totalPageCount % 2 != 0) {
        totalPageCount = totalPageCount + 1;
      }
      contentReady = true;
    }
  }

  /**
   * Opens the PDF only to count its pages; the pages are drawn later from JPEG files in pdfDir. If
   * the file record or its directory is missing, neither contentReady nor errorMsg is set, so the
   * progress bar stays up.
   */
  private void loadPdfData() {
    DBCatalogFileModel pdfFile =
        DatabaseClient.getCatalogFile(mContext, flipbookCatalogFileId);

    if (pdfFile != null) {
      pdfDir = new File(FileUtils.getPdfDir(mContext, catalogId), String.valueOf(pdfFile.id));
      if (pdfDir.exists()) {

        ParcelFileDescriptor fd = null;
        try {
          fd = ParcelFileDescriptor.open(pdfFile.getFile(mContext), ParcelFileDescriptor.MODE_READ_ONLY);
          PdfRenderer renderer = new PdfRenderer(fd);

          int pageCount = renderer.getPageCount();
          totalPageCount = pageCount;

          renderer.close();
        }catch (Exception e) {
          try {
            if (fd != null) fd.close();
          } catch (Exception ignored) {}
        }

        if (totalPageCount < 1) {
          errorMsg = "Empty PDF file";
        } else {
          // The page images are used only when the info stored in pdfDir reports the status
          // "success".
          CatalogCache.PdfImageFileInfo pdfFileInfo = CatalogCache.PdfImageFileInfo.parse(pdfDir);
          if ("success".equals(pdfFileInfo.status)) {
            if (hasEmptyFirstPage) {
              totalPageCount += 1;
            }
            if (totalPageCount % 2 != 0) {
              totalPageCount = totalPageCount + 1;
            }
            contentReady = true;
            // Has no effect until findView has run, because resumeFlipBook also needs the page
            // container.
            resumeFlipBook();
          } else {
            errorMsg =
                LocalizeStringUtils.getString(mContext, R.string.err_something_went_wrong);
          }
        }
      }
    }
  }

  /**
   * Swaps the flip container for the status layout, hiding the spinner so that only the message
   * shows.
   */
  private void showError(String message) {
    statusLayout.setVisibility(View.VISIBLE);
    flPageFLipView.setVisibility(View.GONE);
    pbStatus.setVisibility(View.GONE);
    tvStatus.setText(message);
  }

  private void addIntoBanners(ArrayList<DBImageModel> temp) {
    if (temp != null && !temp.isEmpty()) {
      banners.addAll(temp);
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

    ViewUtils.setColorFilterOnDrawable(pbStatus.getIndeterminateDrawable(), getThemeBGColor());
    tvStatus.setTextColor(ContextCompat.getColor(mContext, R.color.vp_black));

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
   * Needs content ready, views found and no live flip view. Any old view is removed first, so each
   * resume starts from a newly built PageFlipView.
   */
  private void resumeFlipBook() {
    if (contentReady && flPageFLipView != null && !isResume) {
      isResume = true;

      statusLayout.setVisibility(View.GONE);
      flPageFLipView.setVisibility(View.VISIBLE);

      removePageFlipView();

      pageFlipView = new PageFlipView(mContext);
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      flPageFLipView.addView(pageFlipView, params);

      pageFlipView.setPageRender(this);
      pageFlipView.requestRender();

      // The detector is kept across resumes; onDown and onScroll always act on the current
      // pageFlipView field.
      if (gestureDetector == null) {
        gestureDetector = new GestureDetector(mContext, this);
      }

      pageFlipView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          // A release goes straight to onFingerUp; every other event passes through the detector,
          // which reports presses to onDown and drags to onScroll.
          if (event.getAction() == (MotionEvent.ACTION_UP)) {
            pageFlipView.onFingerUp(event.getX(), event.getY());
            return true;
          }else {
            return gestureDetector.onTouchEvent(event);
          }
        }
      });
    }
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

  /**
   * Pauses the flip view before removing it and clears isResume, so the next resume builds a new
   * one.
   */
  private void pauseFlipBook() {
    if (flPageFLipView != null && isResume) {
      isResume = false;
      if (pageFlipView != null) {
        pageFlipView.onPause();
      }
      removePageFlipView();
    }
  }

  /**
   * Detaches the view from whatever parent it has, then empties the container and drops the
   * reference.
   */
  private void removePageFlipView() {
    if (pageFlipView != null) {
      ViewParent parent = pageFlipView.getParent();
      if (parent instanceof ViewGroup) {
        ViewGroup group = (ViewGroup) parent;
        group.removeView(pageFlipView);
      }
    }
    pageFlipView = null;
    flPageFLipView.removeAllViews();
  }

  @Override
  public void init() {
  }

  /**
   * Returning true makes the detector report the press as handled, so the touch listener keeps
   * receiving the rest of the gesture.
   */
  @Override
  public boolean onDown(MotionEvent e) {
    pageFlipView.onFingerDown(e.getX(), e.getY());
    return true;
  }

  @Override
  public void onShowPress(MotionEvent motionEvent) {
  }

  @Override
  public boolean onSingleTapUp(MotionEvent motionEvent) {
    return false;
  }

  @Override
  public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    // Uses the current event's position, not the initial press, so the fold follows the finger.
    pageFlipView.onFingerMove(motionEvent1.getX(), motionEvent1.getY());
    return true;
  }

  @Override
  public void onLongPress(MotionEvent motionEvent) {

  }

  @Override
  public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
    return false;
  }

  /**
   * Page numbers start at 1. In PDF mode pageNo maps to a JPEG name via getFileName, and a missing
   * or zero-length file gives null. In image mode, pages beyond the banners, including the cover,
   * come back as blank screen-sized bitmaps.
   */
  @Override
  public Bitmap getBitmap(int pageNo) {
    if (pageNo < 1) {
      return null;
    }

    int pageCount = getPageCount();
    int position = pageNo - 1;

    if (position >= 0 && position < pageCount) {
      if (hasPdfImages) {
        // If pdfDir is not a directory, control falls to the banner path; in PDF mode that list is
        // empty, so every page comes back blank.
        if (pdfDir != null && pdfDir.isDirectory()) {
          String fileName = getFileName(position);
          File imageFile = new File(pdfDir, fileName);
          if (imageFile.exists() && imageFile.length() >= 1) {
            try (FileInputStream in = new FileInputStream(imageFile)) {
              return BitmapFactory.decodeStream(in);
            } catch (IOException ignore) {
            }
          }
          return null;
        }
      }

      if (banners != null) {
        // Cover example: pageNo 1 is blank and pageNo 2 maps to banners[0].
        if (hasEmptyFirstPage) {
          if (position == 0) {
            return ImageUtils.getEmptyBitmap(DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext));
          } else {
            position = pageNo - 2;
          }
        }

        // Padding page example: with no cover and three banners, pageNo 4 gives position 3, which
        // is past the list, so a blank bitmap is returned.
        if (position >= banners.size()) {
          return ImageUtils.getEmptyBitmap(DeviceUtils.getWidth(mContext), DeviceUtils.getHeight(mContext));
        }

        DBImageModel banner = banners.get(position);
        // Decode or file errors are printed and the method falls through to return null.
        try (FileInputStream in = new FileInputStream(ImageUtils.getImageFile(mContext, banner, VirtuboxImageSize.ORIGINAL.size))) {
          return BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return null;
  }

  /**
   * Example: without a cover, position 0 reads "1.jpg"; with a cover, pageNo 2 gives position 1
   * and reads "1.jpg", while pageNo 1 asks for "0.jpg".
   */
  private String getFileName(int position) {
    if (hasEmptyFirstPage) {
      return position + ".jpg";
    } else {
      return (position+1) + ".jpg";
    }
  }

  @Override
  public int getPageCount() {
    return totalPageCount;
  }

  @Override
  public FloatingButtonPageType getFloatingButtonPageType() {
    return FloatingButtonPageType.PRODUCT;
  }

  @Override
  public TagItemWrapper getTagItemWrapper() {
    return new TagItemWrapper(UITagItemModel.TagItemType.PRODUCT, productId, ProductMode.FLIP_BOOK.mode);
  }

  /**
   * Page numbers are not shown over the flip book.
   */
  @Override
  public boolean showPageNumber() {
    return false;
  }
}
