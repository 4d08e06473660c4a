/*
 * Wraps an Apache HttpEntity so its content can be read more than once. The first getContent call
 * copies the wrapped stream into an in-memory buffer, and later calls hand out new streams over
 * the same bytes. All other HttpEntity methods, writeTo and consumeContent included, forward
 * straight to the wrapped entity and never see the buffer.
 */
package com.mob.mobapm.instrument.apache;

import com.mob.mobapm.common.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

public class BufferedHttpEntity implements HttpEntity
{
    private HttpEntity wrapped;
    /**
     * Null until the first getContent call; after that it holds the bytes copied from the wrapped
     * entity's content.
     */
    private ByteArrayOutputStream bufferedContent;
    
    public BufferedHttpEntity(HttpEntity wrapped)
    {
        this.wrapped = wrapped;
    }
    
    @Override
    public boolean isRepeatable()
    {
        return wrapped.isRepeatable();
    }
    
    @Override
    public boolean isChunked()
    {
        return wrapped.isChunked();
    }
    
    @Override
    public long getContentLength()
    {
        return wrapped.getContentLength();
    }
    
    @Override
    public Header getContentType()
    {
        return wrapped.getContentType();
    }
    
    @Override
    public Header getContentEncoding()
    {
        return wrapped.getContentEncoding();
    }
    
    @Override
    public InputStream getContent() throws IOException, IllegalStateException
    {
        // Buffer the content once; an empty buffer falls back to the wrapped entity
        if (bufferedContent == null || bufferedContent.size() > 0)
        {
            if (bufferedContent == null)
            {
                // Runs only on the first call, so the wrapped content is fetched into the buffer
                // once.
                bufferedContent = StreamUtils.copyToBuffer(wrapped.getContent());
            }
            if (bufferedContent.size() > 0)
            {
                // Each call gets a new stream over a copy of the bytes, so callers never share a
                // read position.
                return new ByteArrayInputStream(bufferedContent.toByteArray());
            }
        }
        // Reached when the buffer is empty, e.g. a zero-length body, so the wrapped entity is
        // asked for its content again.
        return wrapped.getContent();
    }
    
    @Override
    public void writeTo(OutputStream outstream) throws IOException
    {
        // Writes from the wrapped entity, not from the buffer.
        wrapped.writeTo(outstream);
    }
    
    @Override
    public boolean isStreaming()
    {
        return wrapped.isStreaming();
    }
    
    @Override
    public void consumeContent() throws IOException
    {
        wrapped.consumeContent();
    }
}
