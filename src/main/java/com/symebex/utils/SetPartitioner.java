package com.symebex.utils;

import java.util.ArrayList;

public class SetPartitioner {

	/*
		This class finds the optimal way to partition an array of N
		elements (having some numerical weights) into K contiguous sub-arrays,
		such that the sub-arrays have sum weights as close as possible to each other
		(the metric being the mean absolute deviation).
	 */


     /* Find the most uniform way to partition an array of N numbers into K partitions */
    public static ArrayList<Integer> findMostBalancedPartition(float[] weights, int K) {
        // Tries every partition, so the work grows as C(N-1, K-1) times N. For weights {1,2,3}
        // with K = 2, sizes [1,2] give sums 1 and 5 (deviation 2), while [2,1] gives 3 and 3
        // (deviation 0), so [2,1] wins.
        int N = weights.length;

        ArrayList<ArrayList<Integer>> partitions = makePartitions(N, K);

        // For each partition compute the mean absolute deviation of the sums
        int nPartitions = partitions.size();
        float[] costs = new float[nPartitions];
        for (int nn=0; nn<nPartitions; ++nn) {
            ArrayList<Integer> p = partitions.get(nn);
            int ix=0;
            float[] metrics = new float[K];
            for(int jj=0; jj<K; ++jj) {
                float sum = 0;
                // ix walks the weights in order; the sizes add up to N, so it ends at N.
                for(int ll=0; ll<p.get(jj); ++ll) sum += weights[ix++];
                metrics[jj] = sum;
            }
            float mean = Numpi.mean(metrics);
            costs[nn] = new NumArray(metrics).sub(mean).abs().mean();
        }
        int posmin = Numpi.posmin(costs);
        return partitions.get(posmin);
    }

    /* Find the most uniform way to partition an array of N numbers into K partitions.
       Within each sub-array, every element gets its share of availWidthDp proportional
       to its weight, capped at minSideDp; the row weight is the sum of these shares. */
    public static ArrayList<Integer> findMostBalancedPartition(float[] weights, int K, float availWidthDp, float minSideDp) {
        int N = weights.length;

        ArrayList<ArrayList<Integer>> partitions = makePartitions(N, K);

        // For each partition compute the mean absolute deviation of the row weights
        int nPartitions = partitions.size();
        float[] costs = new float[nPartitions];
        for (int nn=0; nn<nPartitions; ++nn) {
            ArrayList<Integer> p = partitions.get(nn);
            int ix=0;
            float[] rowWeights = new float[K];
            for(int jj=0; jj<K; ++jj) {
                float sum = 0;
                for(int ll=0; ll<p.get(jj); ++ll) sum += weights[ix++];
                float sum2 = 0;
                ix -= p.get(jj); // reset
                // A row whose weights sum to 0 gives 0/0 = NaN shares, and Math.min keeps the NaN.
                for(int ll=0; ll<p.get(jj); ++ll)
                    sum2 += Math.min(minSideDp, (weights[ix++] / sum) * availWidthDp);
                rowWeights[jj] = sum2;
            }
            float mean = Numpi.mean(rowWeights);
            costs[nn] = new NumArray(rowWeights).sub(mean).abs().mean();
        }
        int posmin = Numpi.posmin(costs);
        return partitions.get(posmin);
    }


    /* Returns all the ways to split N elements into K contiguous non-empty parts,
       each as the list of the part sizes; their number is
       M = binomial_coefficient( N-1, K-1 )
    	 */
    public static ArrayList<ArrayList<Integer>> makePartitions(final int N, final int K) {
        // ping and pong alternate by the parity of kk. The target list is new each round, so the
        // list being read is never modified.
        ArrayList<ArrayList<Integer>> ping = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> pong = new ArrayList<ArrayList<Integer>>();
        ArrayList<ArrayList<Integer>> to = null;

        // K == 1 has the single partition [N]. K <= 0 skips the loop and returns null, and K > N
        // returns an empty list.
        if (K == 1) {
            ArrayList<Integer> part = new ArrayList<Integer>();
            ArrayList<ArrayList<Integer>> single = new ArrayList<ArrayList<Integer>>();
            part.add(N);
            single.add(part);
            return single;
        }

        ArrayList<ArrayList<Integer>> from;
        // For N = 4, K = 2, the first round gives [1], [2], [3]. The last round prepends the rest,
        // giving [3,1], [2,2], [1,3], which is C(3,1) = 3 partitions.
        for (int kk=1; kk<=K; ++kk) {
            // The largest size for the first part built, leaving one element for each other part.
            int tN = N - (K-1);
            if (kk == 1) {
                for (int nn=1; nn <= tN; ++nn) {
                    final ArrayList<Integer> part = new ArrayList<Integer>();
                    ping.add(part);
                    part.add(nn);
                    to = ping;
                }
            } else {
                if (kk % 2 == 0) {
                    from = ping;
                    pong = new ArrayList<ArrayList<Integer>>();
                    to = pong;
                } else {
                    from = pong;
                    ping = new ArrayList<ArrayList<Integer>>();
                    to = ping;
                }
                for (int jj=0; jj<from.size(); ++jj) {
                    final ArrayList<Integer> part = from.get(jj);
                    int sum = NumpiL.sum_i(part);
                    if (kk < K) {
                        // Prepends a size small enough to leave at least one element for each of
                        // the K-kk parts still to come.
                        for (int ll=1; ll <= N-sum-K+kk; ++ll) {
                            ArrayList<Integer> extended = NumpiL.clone_i(part);
                            extended.add(0, ll);
                            to.add(extended);
                        }
                    } else {
                        ArrayList<Integer> extended = NumpiL.clone_i(part);
                        // The final part takes whatever remains.
                        extended.add(0, N-sum);
                        to.add(extended);
                    }
                }
            }
        }
        return to;
    }

}
