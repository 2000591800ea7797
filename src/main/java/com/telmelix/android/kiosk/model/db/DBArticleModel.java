/*
 * Represents one article line that belongs to a package. getArticles expands a package's
 * configured article strings into one model per string. The model can be copied with clone, logged
 * field by field with print, or rendered with toString.
 */
package com.telmelix.android.kiosk.model.db;

import com.telmelix.android.kiosk.misc.util.ModelUtils;

import java.util.ArrayList;

public class DBArticleModel {
    private static final String LOG_CLASS = "DBArticleModel";

    public int id;
    public int catalog_id;
    public int catalog_language_id;

    public int product_id;
    public int package_id;

    public String article;

    /**
     * Returns null, not an empty list, when the package is null, has no config, or lists no
     * articles. Otherwise each string in config.articles becomes one model, in list order. Each
     * model copies the package's catalog, language and product ids, and takes the package's own id
     * as package_id. For example, two article strings give two models that share package_id and
     * differ only in article.
     */
    public static ArrayList<DBArticleModel> getArticles(DBPackageModel model) {
        if (model == null) {
            return null;
        }

        DBPackageModel.Config config = model.getConfig();

        if (config == null) {
            return null;
        }

        ArrayList<String> articleTxt = config.articles;

        if (articleTxt == null || articleTxt.isEmpty()) {
            return null;
        }

        // The list is presized to the number of article strings, which is also the number of
        // models created.
        ArrayList<DBArticleModel> articles = new ArrayList<>(articleTxt.size());

        for (String aTxt : articleTxt) {
            // Generated articles are not given an id, so id stays 0.
            DBArticleModel article = new DBArticleModel();
            article.catalog_id = model.catalog_id;
            article.catalog_language_id = model.catalog_language_id;
            article.product_id = model.product_id;
            article.package_id = model.id;
            article.article = aTxt;
            articles.add(article);
        }

        return articles;
    }

    /**
     * Builds a new instance and copies every field. The article string is shared, not duplicated.
     */
    public DBArticleModel clone() {
        DBArticleModel articleModel = new DBArticleModel();
        articleModel.id = this.id;
        articleModel.catalog_id = this.catalog_id;
        articleModel.catalog_language_id = this.catalog_language_id;
        articleModel.product_id = this.product_id;
        articleModel.package_id = this.package_id;
        articleModel.article = this.article;
        return articleModel;
    }

    /**
     * Logs each field under its own name, with catalog_id passed to ModelUtils alongside the tag
     * and message.
     */
    public void print(String tag, String message) {
        ModelUtils modelUtils = new ModelUtils(tag, message, LOG_CLASS, catalog_id);
        modelUtils.print("id", id);
        modelUtils.print("catalog_id", catalog_id);
        modelUtils.print("catalog_language_id", catalog_language_id);
        modelUtils.print("product_id", product_id);
        modelUtils.print("package_id", package_id);
        modelUtils.print("article", article);
    }

    @Override
    public String toString() {
        return "DBArticleModel{" +
                "id=" + id +
                ", catalog_id=" + catalog_id +
                ", catalog_language_id=" + catalog_language_id +
                ", product_id=" + product_id +
                ", package_id=" + package_id +
                ", article='" + article + '\'' +
                '}';
    }
}
