/*
 * Holds the recommend page data, with one VodRecmdTypeResp per section, and completes it after
 * parsing. initData runs one private step per section. Each step skips a null section, records
 * that section's type_dm in the shared AIConfig.imageServer under a fixed number, then prefixes
 * the covers in its recommend, hottest and newest lists. The six steps write separate keys, so the
 * order in which they run does not change which prefix each key gets.
 */
package com.lanvelor.model;

import com.lanvelor.jni.AIConfig;

import java.util.List;

/**
 * 推荐页面数据《包括：movies、series、animes、varietys》
 */
public class VodRecmdDataResp {
    /**
     * A section left null makes its step return at once, so imageServer keeps whatever it held for
     * that key before.
     */
    private VodRecmdTypeResp movies; //电影
    private VodRecmdTypeResp series; //连续剧
    private VodRecmdTypeResp animes; //动画
    private VodRecmdTypeResp varietys; //综艺
    private VodRecmdTypeResp EnglishMovies; //外语电影
    private VodRecmdTypeResp EnglishSeries; //外语连继剧

    public VodRecmdTypeResp getMovies() {
        return movies;
    }

    public void setMovies(VodRecmdTypeResp movies) {
        this.movies = movies;
    }

    public VodRecmdTypeResp getSeries() {
        return series;
    }

    public void setSeries(VodRecmdTypeResp series) {
        this.series = series;
    }

    public VodRecmdTypeResp getAnimes() {
        return animes;
    }

    public void setAnimes(VodRecmdTypeResp animes) {
        this.animes = animes;
    }

    public VodRecmdTypeResp getVarietys() {
        return varietys;
    }

    public void setVarietys(VodRecmdTypeResp varietys) {
        this.varietys = varietys;
    }

    public VodRecmdTypeResp getEnglishMovies() {
        return EnglishMovies;
    }

    public void setEnglishMovies(VodRecmdTypeResp englishMovies) {
        this.EnglishMovies = englishMovies;
    }

    public VodRecmdTypeResp getEnglishSeries() {
        return EnglishSeries;
    }

    public void setEnglishSeries(VodRecmdTypeResp englishSeries) {
        this.EnglishSeries = englishSeries;
    }

    /**
     * Stores each category's image prefix in AIConfig.imageServer (movies 1, series 2, animes 4,
     * varietys 6, foreign movies 7, foreign series 8). DramaListResp.initData later looks prefixes up there by mtype, so this must run
     * first. It also prefixes the covers in recommend, hottest and newest. Call it once per
     * response, because a second call prepends the prefix again.
     */
    public void initData() {
        // Keys 3 and 5 are not written by any of these steps.
        initMovies();
        initSeries();
        initAnimes();
        initVarietys();
        initEnglishMovies();
        initEnglishSeries();
    }


    /**
     * Movies section, key 1. For example, with type_dm "P" and a recommended cover "m.jpg", key 1
     * gets "P" and the cover becomes "Pm.jpg".
     */
    private void initMovies() {
        if (movies == null) {
            return;
        }
        // Reading type_dm only after the null check keeps a missing section from throwing. A null
        // type_dm is still stored, and string concatenation then turns "m.jpg" into "nullm.jpg".
        String imageurl = movies.getType_dm();
        AIConfig.imageServer.put(1, imageurl);
        List<DramaInfo> dramaInfos = movies.getRecommend();
        // The null and size checks skip lists that are missing or empty. Each of the three lists
        // is handled on its own, so one missing list does not stop the others.
        if (dramaInfos != null && dramaInfos.size() > 0) {
            // Objects are changed in place, so one DramaInfo instance placed in two of these lists
            // would get the prefix twice.
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        // hottest and newest use the same imageurl as recommend, which is read once per section.
        List<DramaInfo> hots = movies.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = movies.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }

    /**
     * Series section, key 2, with the same steps as initMovies.
     */
    private void initSeries() {
        if (series == null) {
            return;
        }
        String imageurl = series.getType_dm();
        AIConfig.imageServer.put(2, imageurl);
        List<DramaInfo> dramaInfos = series.getRecommend();
        if (dramaInfos != null && dramaInfos.size() > 0) {
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        List<DramaInfo> hots = series.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = series.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }

    /**
     * Animes section, key 4.
     */
    private void initAnimes() {
        if (animes == null) {
            return;
        }
        String imageurl = animes.getType_dm();
        AIConfig.imageServer.put(4, imageurl);
        List<DramaInfo> dramaInfos = animes.getRecommend();
        if (dramaInfos != null && dramaInfos.size() > 0) {
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        List<DramaInfo> hots = animes.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = animes.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }

    /**
     * Varietys section, key 6.
     */
    private void initVarietys() {
        if (varietys == null) {
            return;
        }
        String imageurl = varietys.getType_dm();
        AIConfig.imageServer.put(6, imageurl);
        List<DramaInfo> dramaInfos = varietys.getRecommend();
        if (dramaInfos != null && dramaInfos.size() > 0) {
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        List<DramaInfo> hots = varietys.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = varietys.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }


    /**
     * Foreign movies section, key 7. The field name is used as it stands, starting with a capital
     * letter.
     */
    private void initEnglishMovies() {
        if (EnglishMovies == null) {
            return;
        }
        String imageurl = EnglishMovies.getType_dm();
        AIConfig.imageServer.put(7, imageurl);
        List<DramaInfo> dramaInfos = EnglishMovies.getRecommend();
        if (dramaInfos != null && dramaInfos.size() > 0) {
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        List<DramaInfo> hots = EnglishMovies.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = EnglishMovies.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }

    /**
     * Foreign series section, key 8, the last step of initData.
     */
    private void initEnglishSeries() {
        if (EnglishSeries == null) {
            return;
        }
        String imageurl = EnglishSeries.getType_dm();
        // The prefix is stored before the lists are walked, so the key is set even when all three
        // lists are empty.
        AIConfig.imageServer.put(8, imageurl);
        List<DramaInfo> dramaInfos = EnglishSeries.getRecommend();
        if (dramaInfos != null && dramaInfos.size() > 0) {
            for (DramaInfo mm : dramaInfos) {
                mm.setImage(imageurl + mm.getImage());
            }
        }
        List<DramaInfo> hots = EnglishSeries.getHottest();
        if (hots != null && hots.size() > 0) {
            for (DramaInfo hh : hots) {
                hh.setImage(imageurl + hh.getImage());
            }
        }
        List<DramaInfo> news = EnglishSeries.getNewest();
        if (news != null && news.size() > 0) {
            for (DramaInfo nn : news) {
                nn.setImage(imageurl + nn.getImage());
            }
        }
    }


}
