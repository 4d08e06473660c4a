package com.mirilia.model.jsonentity;

import com.mirilia.model.feed.MovieEnrollInfo;
import java.io.Serializable;
import java.util.List;

/**
 * Users enrolled for a movie (HASFORMOVIE and GETMOVIEENROLLUSERS): totalCount is the HASFORMOVIE
 * result, pageSize 1 on success and 0 on failure, title the code and flag the number of
 * enrolments.
 */
public class MovieEnrollPage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int totalCount;
    private int pageSize;
    private String title;
    private int flag;
    private List<MovieEnrollInfo> enrollInfos;

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setEnrollInfos(List<MovieEnrollInfo> enrollInfos) {
        this.enrollInfos = enrollInfos;
    }
}
