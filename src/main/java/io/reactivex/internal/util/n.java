package io.reactivex.internal.util;

import io.reactivex.ag;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.internal.queue.SpscArrayQueue;

import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds only static drain helpers; the private constructor throws, so not even reflection yields
 * an instance.
 */
public final class n {
   
   private n() {
       throw new IllegalStateException("No instances!");
   }

   /**
    * Completes the subscriber: drains as much of the queue as has been requested and,
    * if requests run out before the queue is empty, marks the state as completed so
    * that a later request resumes the drain.
    */
   public static <T> void a(org.a.c_2<? super T> actual, Queue<T> queue, AtomicLong state, io.reactivex.c.e cancelled) {
       // With an empty queue nothing has to wait for requests, so actual.d() is called at once and
       // state is never touched.
       if (queue.isEmpty()) {
           actual.d();
           return;
       }
       
       // This first pass runs without the completed bit, so it stops once the requested part of
       // state falls to zero. It returns true only if the drain already ended through actual.d()
       // or a cancel.
       if (b(state.get(), actual, queue, state, cancelled)) {
           return;
       }

       for (;;) {
           long r = state.get();
           
           // The bit is already set, so an earlier call has handled completion and this one does
           // nothing.
           if ((r & a) != 0L) {
               return;
           }
           
           long u = r | a;
           if (state.compareAndSet(r, u)) {
               // requests are still outstanding: keep draining with the completed flag set
               if (r != 0L) {
                   // A request arriving between b returning false and this CAS leaves r nonzero.
                   // It does not start a drain itself, because a(long, ...) resumes only when
                   // state is exactly a, so this thread must drain it.
                   b(u, actual, queue, state, cancelled);
               }
               return;
           }
       }
   }
   
   // A supplier that throws counts as cancelled.
   static boolean a(io.reactivex.c.e cancelled) {
       try {
           return cancelled.m_();
       } catch (Throwable ex) {
           io.reactivex.exceptions.a_2.b(ex);
           return true;
       }
   }

   /** Mask of the requested amount within the state. */
   static final long b = Long.MAX_VALUE;
   /** Bit of the state that marks completion. */
   static final long a = Long.MIN_VALUE;

   /**
    * Adds n to the requested amount (capped at Long.MAX_VALUE) while keeping the completed
    * flag, and resumes draining the queue if completion had been reached with no
    * outstanding requests.
    * @param n
    *          the request amount
    * @param actual
    *          the subscriber to emit events to
    * @param queue
    *          the queue to drain
    * @param state
    *          the requested amount together with the completed flag
    * @param cancelled
    *          the supplier to check if the drain should terminate
    * @return
    *          true if this call resumed the drain,
    *          false otherwise
    */
   public static <T> boolean a(long n, org.a.c_2<? super T> actual, Queue<T> queue, AtomicLong state, io.reactivex.c.e cancelled) {
       for (;;) {
           long r = state.get();
           
           // & binds tighter than |, so the result of b_2.a on the old amount and n is or-ed with
           // r's completed bit, and the bit is never lost.
           long ux = b_2.a(r & b, n) | r & a;

           if (state.compareAndSet(r, ux)) {
               // State exactly a means completion was reached and the drain stopped for lack of
               // requests. Only the thread whose CAS moves state off that value resumes, so at
               // most one drain runs. A set bit with a nonzero amount is left to the running
               // drain, which rereads state.
               if (r == a) {
                   // n | a gives the drain the same flag bit as state; e.g. n = 5 lets b emit up
                   // to 5 items.
                   b(n | a, actual, queue, state, cancelled);
                   return true;
               }
               return false;
           }
       }
   }

   // Emits queued items up to the requested amount; returns false if requests ran out
   // before the queue was emptied, true if the subscriber was completed or cancelled.
   static <T> boolean b(long n, org.a.c_2<? super T> actual, Queue<T> queue, AtomicLong state, io.reactivex.c.e cancelled) {
       
         // n holds the flag in its top bit and the budget below it. e starts at that bit with a
         // zero count, so the inner loop ends after n & b items; e.g. n = a | 3 emits at most
         // three.
         long r = n & a;
      
         long e = r;
         
         for (;;) {
      
             while (e != n) {
                 if (a(cancelled)) {
                     return true;
                 }
                 
                 T t = queue.poll();
                 
                 // A null poll is handled like an emptied queue: actual.d() is called and the
                 // drain ends.
                 if (t == null) {
                     actual.d();
                     return true;
                 }
      
                 actual.a_(t);
                 e++;
             }
      
             // Checked again once the budget is spent, so a cancel during the last item stops the
             // drain before actual.d().
             if (a(cancelled)) {
                 return true;
             }
      
             // A spent budget with an empty queue still ends the drain here instead of waiting for
             // another request.
             if (queue.isEmpty()) {
                 actual.d();
                 return true;
             }

             n = state.get();
             
             // If state differs from e, more was requested while emitting; e keeps its count and
             // the loop goes on toward the new n.
             if (n == e) {
      
                 // Only e & b is subtracted, so the flag survives; e.g. state a | 3 with e = a | 3
                 // becomes a, and false is returned.
                 n = state.addAndGet(-(e & b));
                 
                 if ((n & b) == 0L) {
                     return false;
                 }
                 
                 // A request raced in, so the remainder is the new budget and counting restarts
                 // from zero under the same flag.
                 e = n & a;
             }
         }
     }

   /**
    * The outer loop repeats until transform.a(-missed) returns zero, each nonzero result being the
    * next amount taken off.
    */
   public static <T, U> void a(io.reactivex.internal.a.n<T> q, ag<? super U> observer, boolean delayError,
           io.reactivex.disposables.b_2 dispose, j<T, U> transform) {
       int missed = 1;

       for (;;) {
           // Lets the check end the drain before any poll is made.
           if (a(transform.e(), q.isEmpty(), observer, delayError, q, dispose, transform)) {
               return;
           }

           for (;;) {

               // transform.e() is read before the poll, so an empty poll paired with a true d was
               // made after d was observed.
               boolean d = transform.e();
               T v = q.poll();
               boolean empty = v == null;

               if (a(d, empty, observer, delayError, q, dispose, transform)) {
                   return;
               }

               if (empty) {
                   break;
               }

               transform.a(observer, v);
           }

           missed = transform.a(-missed);
           if (missed == 0) {
               break;
           }
       }
   }

   /**
    * Returns true when the drain has to stop; the caller then returns without polling again.
    */
   public static <T, U> boolean a(boolean d, boolean empty, ag<?> s, boolean delayError, io.reactivex.internal.a.o<?> q,
           io.reactivex.disposables.b_2 disposable, j<T, U> transform) {
       if (transform.c()) {
           q.clear();
           disposable.n_();
           return true;
       }
       
       if (d) {
           // With delayError the end waits for an empty queue; then a Throwable from transform.h()
           // goes to s.a, otherwise s.d() is called.
           if (delayError) {
               if (empty) {
                   // disposable may be null here; when present it is disposed before s is
                   // signalled.
                   if (disposable != null) {
                       disposable.n_();
                   }
                   Throwable err = transform.h();
                   if (err != null) {
                       s.a(err);
                   } else {
                       s.d();
                   }
                   return true;
               }
           } else {
               
               // Without delayError a non-null Throwable clears the queue and is passed on at
               // once, even with items left.
               Throwable err = transform.h();
               if (err != null) {
                   q.clear();
                   if (disposable != null) {
                       disposable.n_();
                   }
                   s.a(err);
                   return true;
               } else
               if (empty) {
                   if (disposable != null) {
                       disposable.n_();
                   }
                   s.d();
                   return true;
               }
           }
       }
       
       return false;
   }

   /**
    * Unlike the ag version there is no check before the first poll, and dispose is handled here
    * rather than inside the check.
    */
   public static <T, U> void a(io.reactivex.internal.a.n<T> q, org.a.c_2<? super U> actual, boolean delayError,
           io.reactivex.disposables.b_2 dispose, m<T, U> transform) {
       int missed = 1;
       
       for (;;) {
           for (;;) {
               
               boolean d = transform.g();
               T v = q.poll();

               boolean empty = v == null;
               
               if (a(d, empty, actual, delayError, q, transform)) {
                   if (dispose != null) {
                       dispose.n_();
                   }
                   return;
               }
               
               if (empty) {
                   break;
               }
               
               long r = transform.k();
               // Zero with an item in hand ends the drain with MissingBackpressureException; v is
               // dropped and the queue cleared.
               if (r != 0L) {
                   if (transform.a(actual, v)) {
                       // Long.MAX_VALUE is never reduced; transform.b(1L) runs only for a smaller
                       // amount and only when transform.a(actual, v) returned true.
                       if (r != Long.MAX_VALUE) {
                           transform.b(1L);
                       }
                   }
               } else {
                   q.clear();
                   if (dispose != null) {
                       dispose.n_();
                   }
                   actual.a(new MissingBackpressureException("Could not emit value due to lack of requests."));
                   return;
               }
           }
           
           missed = transform.a(-missed);
           if (missed == 0) {
               break;
           }
       }
   }

   public static <T, U> boolean a(boolean d, boolean empty, org.a.c_2<?> s, boolean delayError, io.reactivex.internal.a.o<?> q,
           m<T, U> transform) {
       // The queue is cleared but nothing is disposed here; the caller disposes when this returns
       // true.
       if (transform.f()) {
           q.clear();
           return true;
       } else {
           if (d) {
               
               if (delayError) {
                   if (empty) {
                       Throwable err = transform.j();
                       if (err != null) {
                           s.a(err);
                       } else {
                           s.d();
                       }
                       return true;
                   }
               } else {
                   Throwable err = transform.j();
                   if (err != null) {
                       q.clear();
                       s.a(err);
                       return true;
                   } else 
                   if (empty) {
                       s.d();
                       return true;
                   }
               }
           }
       }
       return false;
   }

   // A negative prefetch requests an unbounded amount.
   public static void a(org.a.d d, int prefetch) {
       // E.g. prefetch -1 requests Long.MAX_VALUE, 16 requests 16; zero is passed through as is.
       d.a(prefetch < 0 ? Long.MAX_VALUE : prefetch);
   }

   // A negative hint selects an unbounded queue with the given link size.
   public static <T> io.reactivex.internal.a.o<T> a(int capacityHint) {
       // E.g. a hint of -16 builds a_2 with 16; zero or more goes to SpscArrayQueue unchanged.
       return capacityHint < 0 ? new io.reactivex.internal.queue.a_2<T>(-capacityHint) : new SpscArrayQueue<T>(capacityHint);
   }


}
