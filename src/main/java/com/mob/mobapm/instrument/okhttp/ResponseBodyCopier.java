/*
 * Makes a separate copy of at most byteCount bytes of an OkHttp ResponseBody and leaves the
 * original body readable. Returns null if any step throws.
 */
package com.mob.mobapm.instrument.okhttp;

import com.mob.mobapm.log.ApmLogger;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSource;

public class ResponseBodyCopier{


    public static ResponseBody copyBody(ResponseBody responseBody, long byteCount) throws IOException{
        ResponseBody newBody = null;

        try{
            BufferedSource responseSource = responseBody.source();
            // Asks the source to buffer at least byteCount bytes; for a shorter body, Okio returns
            // false at end of stream instead of throwing.
            responseSource.request(byteCount);
            // Cloning copies the buffered bytes without consuming them, so the original body can
            // still be read in full.
            Buffer buffer = responseSource.buffer().clone();

            Buffer readBuffer;
            // The buffer may hold more than was asked for: with byteCount 1024 and 8192 bytes
            // buffered, only the first 1024 go to readBuffer.
            if(buffer.size() > byteCount){
                //如果Response是数据量大于限制的情况，需要进行截取
                readBuffer = new Buffer();
                readBuffer.write(buffer, byteCount);                    
                buffer.clear();
            }else{
                readBuffer = buffer;
            }

            newBody = ResponseBody.create(responseBody.contentType(), readBuffer.size(), readBuffer);
        }catch(Throwable t){
            ApmLogger.getInstance().log("APM: error:" + t);
        }

        return newBody;
    }
}
