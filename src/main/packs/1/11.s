# 1.pak /11.s: stage 2 (map /boss1.map: the code's /1.pak+/boss1.map check loads /dialogto2.s
# once no enemy of kind 5..11 is left)
2第二章　妖兵营地
3/boss1.map,/b.png
F2
46,d_l,5,4,,
48,d_l,12,9,,
49,d_l,9,14,,
45,d_l,17,12,,
410,d_l,15,21,,
420,d_l,3,8,,
422,d_l,14,4,,
424,d_l,8,20,,
424,d_l,10,21,,
82,2
5d_r
7
;gs=2
9hero,这里就是妖兵的营地了。,0
?击败营地深处的妖王,80
:gs=3
<
